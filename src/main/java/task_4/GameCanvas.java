/*
 * Runs a tile-pairing puzzle game and all of its menus on one full-screen MIDP canvas. A
 * background thread started by the constructor loops over handleInput, which acts on input, then
 * tickScene, which advances the current scene, then repaint with serviceRepaints, which draws it
 * through paint. Outside play, gameState picks the scene, keyPressed sets keyHeld flags, and
 * setScreen loads each screen's images into the shared images array. In the game scene (gameState
 * 28), screenState picks the sub-state and keyPressed writes a one-tick inputCode; the board, the
 * item slots and a one-second timer task carry the match. Unlocks, money, level progress and the
 * chosen style live in record stores that initRecordStores creates with defaults and that paired
 * get and set methods read and overwrite as record 1; high scores go to one store per mode.
 */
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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStoreException;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

public class GameCanvas extends Canvas implements Runnable, CommandListener {

	/**
	 * Set by the constructor. commandAction hands it back to the Display after name entry, which
	 * puts the canvas on screen again.
	 */
	static GameCanvas instance;
	/**
	 * Counts ticks in screenState 2 through incrementFrames. The result screen derives each
	 * sliding line's x as -50 + frameCount * 3 and resets this to 0 whenever a line lands.
	 */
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
	/**
	 * Copied from modeCursor in initMainCanvas. Values 0 to 3 pick the time-limit row, the
	 * background image, the scoring rules and the high-score store that commandAction writes.
	 */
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
	static final byte MODE_DEMO = 9;
	static final byte MODE_SAVE = 11;
	static final byte MODE_D = 12;
	static final byte MODE_E = 13;

	/**
	 * Pixel origin of cell index 0 on screen. initMainCanvas, nextLevel and resetLevel copy it
	 * from baseOffsetX and baseOffsetY, so every level starts with the board at (-1, 30).
	 */
	static int boardOffsetX;
	static int boardOffsetY;
	static int cellSize = 18;
	/**
	 * Horizontal pixel pitch of a cell. With cellHeight also 18, cell index n starts at n * 18
	 * plus the board origin.
	 */
	static int cellWidth = 18;

	/**
	 * Counts toggles of the slot being cashed in on the result screen. A filled slot is paid and
	 * emptied on its 21st call, then this goes back to 0.
	 */
	int blinkCount;
	/**
	 * Sum paid for filled item slots on the result screen, 50 each, printed as the prize line.
	 */
	int slotPrize;
	/**
	 * Step of the result-screen sequence, 0 to 10. handleInput accepts continue only once it
	 * reaches 10, and every continue path sets it back to 0.
	 */
	int resultStep = 0;
	int hintCount;
	/**
	 * Counts hint blink toggles in updateLogic. The hint is cleared on the sixth toggle and this
	 * goes back to 0.
	 */
	int hintBlinkCount;
	boolean soundEnabled;
	int cursorX2;
	/**
	 * Cursor cell in one-based coordinates: it marks cells[cursorCol - 1][cursorRow - 1]. The
	 * arrow handlers keep it within 2..boardCols - 1 and 2..boardRows - 1, which is the inner
	 * cells 1 to 8.
	 */
	int cursorCol;
	int cursorRow;
	/**
	 * First tile of a pair, in the same one-based coordinates as the cursor. -1 in both means
	 * nothing is selected.
	 */
	int selectedX;
	int selectedY;
	/**
	 * Jewels on the two cells of the latest match. refillSlots clears them from the board and sets
	 * both back to null; drawPairEffects drops a purple one as soon as its effect ends.
	 */
	static Jewelry selectedJewel = null;
	static Jewelry cursorJewel = null;

	/**
	 * Hint pair in zero-based cell indexes, the form cells[hintX1][hintY1] takes. The code treats
	 * -1 in hintX1 as no hint and resets all four coordinates together.
	 */
	int hintX1;
	int hintX2;
	int hintY1;
	int hintY2;

	int cellHeight = 18;
	/**
	 * Cell width used by pointerPressed to turn a tap position into a cell index.
	 */
	int tapCellWidth = 18;

	/**
	 * Board size including a one-cell border ring. Play happens on the inner 8 by 8 cells, indexes
	 * 1 to 8 in each direction.
	 */
	int boardCols = 10;
	int boardRows = 10;

	/**
	 * Time limit per mode, one row each for modes 0 to 3. Mode 1 reads its row by levelIndex, so
	 * that row needs an entry for every level index mode 1 can reach; the other rows hold one
	 * value.
	 */
	int[][] levelTimeLimits = { {100}, {
			150, 150, 140, 130, 120, 110, 105, 100, 95, 90, 85}, {25},
			{300}};
	/**
	 * Working copy of the money record. Shop purchases and the mode 0 quit award change it and
	 * then write it back through setMoney.
	 */
	int gold = 0;
	int score;
	/**
	 * Bonus computed by nextLevel from the time left, the combo streak, the score and the filled
	 * item slots. Mode 1 adds it to money; mode 3 turns it into extra seconds at 100 points each.
	 */
	int coinGain;
	/**
	 * Points of the latest match after the combo multiplier. drawRisingText prints it above the
	 * matched cell.
	 */
	int matchPoints = 0;
	/**
	 * Running total of coinGain over a mode 1 run. commandAction saves it as that run's high
	 * score.
	 */
	int accumulatedScore = 0;
	/**
	 * Set by canAfford when setScreenState opens the quit menu. drawQuitMenu shows its shop notice
	 * while it is true.
	 */
	boolean shopAffordable = false;
	/**
	 * Set when a cleared or failed mode 1 level beats the stored best for levelIndex. The result
	 * screen switches layout on it.
	 */
	boolean newHighScore = false;
	/**
	 * Number of tile types handed to FlowBoard, and copied into FlowBoard.levels on each new
	 * level.
	 */
	int gemTypes = 16;

	/**
	 * Screen origin of the board for every level. It is copied into boardOffsetX and boardOffsetY.
	 */
	int baseOffsetX = -1;
	int baseOffsetY = 30;

	/**
	 * Width in pixels of the link-line segments that drawBoard paints into the board buffer.
	 */
	int lineThickness;

	int lineColor;
	int cursorColor;
	int selectionColor;
	int timeBarColor;

	/**
	 * Sound effects created by createMusicPlayers at each level start. bgmPlayer is the looping
	 * menu music built by loadMenuMusic.
	 */
	Player matchSoundPlayer;
	Player shuffleSoundPlayer;
	Player bgmPlayer;
	/**
	 * Zero-based index of the current level; the HUD shows levelIndex + 1. In mode 1 it also
	 * indexes the LEVEL_INDEX and LEVEL_SCORE records and the mode 1 time-limit row.
	 */
	int levelIndex;
	/**
	 * True when the stored best for this mode 1 level was still 0 before this clear. The result
	 * screen picks its layout from this together with newHighScore.
	 */
	boolean firstClear = true;

	/**
	 * Copy of the LEVEL_INDEX record, loaded for the level picker: eight bytes, 1 marking an
	 * unlocked level.
	 */
	byte[] levelUnlocked;
	/**
	 * Copy of the LEVEL_SCORE record: the best coinGain for each of the eight mode 1 levels.
	 */
	int[] levelBestScores;

	/**
	 * Seconds left in the level. drawHud prints it as three digits and scales the time bar with
	 * it.
	 */
	int timeLeft;
	/**
	 * timeLeft saved by waitBeforeNextLevel before the result screen counts timeLeft down. The
	 * screen still prints it, and mode 3 resumes the next level from it.
	 */
	int savedTimeLeft;
	/**
	 * Upper bound for timeLeft. Every time bonus is capped here, and drawHud divides by it, so it
	 * must not be 0 while the HUD is drawn.
	 */
	int timeMax;
	/**
	 * Pixel width of a full time bar. drawHud multiplies it by timeLeft / timeMax.
	 */
	int timeBarWidth;

	/**
	 * Both are created afresh in initMainCanvas, and startLevel schedules the task once a second.
	 * A java.util.TimerTask cannot be scheduled again and a cancelled Timer takes no new tasks,
	 * and releaseResources cancels both, so each game needs new ones.
	 */
	GameTimerTask gameTask;
	Timer timer;

	Image tileImage;
	Image cellImage;
	Image backdropImage;
	Image titleImage;
	Image scoreIcon;
	Image digitSprites;
	Image frontImage;
	Image explosionImage;
	static Image jewelImage;
	Image pauseImage;
	static Image bambooImage;
	Image backgroundImage;
	Image bufferImage = null;
	Graphics bufferGraphics = null;
	Image screenImage = null;
	Graphics screenGraphics = null;
	int phase;
	/**
	 * Tile grid of the current game. startLevel builds it, and nextLevel and resetLevel clear it
	 * with initGrid for later levels.
	 */
	FlowBoard board;
	Thread gameThread = null;
	/**
	 * Set by drawBoard whenever it paints a link segment.
	 */
	boolean linkDrawn = false;
	int hintTimer = 0;
	/**
	 * Game-scene input for the current tick. keyPressed writes it, handleInput and the state
	 * handlers read it, and updateCurrentState sets it back to 0 at the end of every game tick, so
	 * each press acts for one tick.
	 */
	int inputCode = 0;
	int animFrame = 0;
	int animDelay = 0;
	int speed = 2;
	/**
	 * Pixel offset of the scrolling ground strip in mode 1. It wraps to 0 at the strip width.
	 */
	int groundScroll = 0;
	final int[] directionPair = {1, 0};
	int flashX = 0;

	/**
	 * Frames since the latest match for the rising score text. drawRisingText stops drawing after
	 * 60, and the 300 set on a new level keeps it hidden until the next match.
	 */
	int messageFrame = 0;
	/**
	 * Frame of the explosion animation. selectTile restarts it at 0; from 11 on the animation is
	 * over.
	 */
	int explosionFrame = 0;

	/**
	 * Frames counted while a refill waits. selectTile sets it to 0 when a matched cell holds a
	 * jewel, and updateLogic runs the refill once it has counted past 40. A value above 0 at match
	 * time lets gravity run at once.
	 */
	int animFrames = 1000;
	/**
	 * Position of the rising score text. 1000 puts it off the 176 by 208 screen until the first
	 * match.
	 */
	int messageX = 1000;
	int messageY = 1000;
	/**
	 * Top-left corners of the two explosion animations. -100 keeps them off screen; selectTile
	 * uses -200 for a purple jewel's cell so that its own effect shows instead.
	 */
	int explosionX1 = -100;
	int explosionY1 = -100;
	int explosionX2 = -100;
	int explosionY2 = -100;
	int selectedEffectX = -100;
	int selectedEffectY = -100;
	int cursorEffectX = -100;
	int cursorEffectY = -100;
	/**
	 * Item slots shared across levels: up to three collected jewels, kept packed from index 0.
	 * Keys *, 0 and # use slots 0, 1 and 2.
	 */
	static AnimatedJewelry[] activeSlots;
	/**
	 * Animated jewels collected by the latest match, at most two, packed from index 0. refillSlots
	 * moves them into activeSlots.
	 */
	AnimatedJewelry[] pendingSlots;
	/**
	 * Screen x, y pair for each of the three item slots.
	 */
	int[] slotPositions = {67, 30, 82, 30, 97, 30};
	Random random = new Random();
	/**
	 * True while a match's board update waits for the jewel highlight to play out; updateLogic
	 * runs the refill and clears it.
	 */
	boolean refillPending = false;
	/**
	 * False while play keys are frozen. keyPressed ignores play keys, drawBoard blinks the cursor,
	 * and updateLogic sets it true again five seconds after freezeStartTime.
	 */
	boolean keysEnabled = true;
	/**
	 * False while only the 3 by 3 cells around the cursor are visible. updateLogic keeps that
	 * block following the cursor and reveals everything five seconds after blackoutStartTime.
	 */
	boolean fullBoardShown = true;
	long freezeStartTime = 0L;
	long blackoutStartTime = 0L;

	TextBox nameBox;
	/**
	 * The single command on the name TextBox. commandAction saves the entry when it fires.
	 */
	Command okCommand = new Command("Ok", Command.BACK, 2);
	String playerName;

	/**
	 * Asks drawBoard to rebuild the board buffer on its next call; while it stays false drawBoard
	 * reuses the buffered image.
	 */
	boolean boardDirty = true;
	int redrawTicks = 0;
	/**
	 * Size of boardBuffer, created in loadImages.
	 */
	int bufferWidth = 170;
	int bufferHeight = 170;
	int keyIndex = 3;
	int fadeOffset = 37;
	/**
	 * Asks drawDealAnimation to redraw the background and the landed tiles into dealBuffer on its
	 * next call.
	 */
	boolean dealDirty = true;
	int dealRedrawTicks = 0;
	long timeStamp = 0L;
	long pauseStamp = 0L;
	long resumeStamp = 0L;
	long tickStamp = 0L;
	long frameStamp = 0L;

	int[] bounds = {100, 30, 60, 20};

	/**
	 * Deal progress for the inner cells. An entry stays negative until its tile has flown in;
	 * drawFlyingTile then flips its sign.
	 */
	int[][] dealtTiles = null;

	/**
	 * Start and end pixel positions of the tile currently flying in during the deal.
	 */
	int flyStartX = 0;
	int flyStartY = 0;

	int flyEndX = 0;
	int flyEndY = 0;
	/**
	 * Longest combo streak and biggest single match gain in the current level. nextLevel pays
	 * (maxComboStreak + 1) * 50 from the streak.
	 */
	int maxComboStreak = 0;
	int bestMatchGain = 0;
	int cursorBlinkTick = 0;

	/**
	 * Current x of the flying tile. Its y is computed from the straight line through the start and
	 * end points.
	 */
	int flyX = 0;

	/**
	 * True when the next tile to deal must be chosen and given a new start point.
	 */
	boolean flyNext = true;
	/**
	 * Linear index over all board cells for the deal, column by column: column dealIndex /
	 * rowCount, row dealIndex % rowCount.
	 */
	int dealIndex = 0;
	/**
	 * Number of tiles landed so far. drawFlyingTile uses it as a linear index into dealtTiles.
	 */
	int dealtCount = 0;

	boolean flyRight = false;

	/**
	 * Blink counter for the menus that test (menuBlink & 0x14).
	 */
	int menuBlink = 0;

	/**
	 * Game-over menu choice, 1 or 2.
	 */
	int gameOverChoice = 1;

	/**
	 * Set by drawExplosion once the explosion has finished. waitBeforeNextLevel counts its ticks
	 * only while it is true.
	 */
	boolean autoReturn = false;
	int screenWidth = 176;

	// Positions and targets of the sliding lines on the result screen
	int baseX;
	int baseY;
	int bonusX;
	int bonusY;
	int finalX;
	int finalY;
	int prizeX;
	int prizeY;
	int titleTargetX;
	int titleX;
	int timeTargetX;
	int timeX;

	/**
	 * Choice on the unlocked screen, 1 or 2.
	 */
	int unlockedChoice = 1;
	byte inputMode = 1;
	int streakCount = 0;
	int choiceBlinkTick = 0;
	long revealTimer = 0L;
	int ticksLeft = 0;
	/**
	 * Time of the latest match, used for the two-second combo window.
	 */
	long lastComboTime = 0L;
	int comboStreak = 0;
	/**
	 * Set when nextLevel ends the run at the mode's last level; waitBeforeNextLevel stops there
	 * when it is true.
	 */
	boolean lastLevelReached = false;
	InputStream matchSoundStream = null;
	InputStream shuffleSoundStream = null;
	/**
	 * Ticks since the last demo move. The demo makes one autoPlayStep every fifth tick.
	 */
	int autoPlayTicks = 0;
	int hintColorTicks = 0;
	int hintColorIndex = 0;
	/**
	 * Target cells of the demo's current pair, in one-based cursor coordinates.
	 */
	int autoFirstCol;
	int autoFirstRow;

	int autoSecondCol;
	int autoSecondRow;
	int autoPlayPhase = 0;
	/**
	 * Vertical offsets of the two demo overlay images. The demo slide phases move them 4 px per
	 * tick.
	 */
	int overlayOffset = 0;
	int bottomOffset = 55;
	int demoSlidePhase = 0;
	int phaseTicks = 0;
	/**
	 * Which scenery the demo loads next, cycling 0 to 3.
	 */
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
	static final byte SCENE_GAME = 28;

	static final byte MODE_LIST = 29;
	static final byte MODE_PLAY = 30;
	static final byte MODE_SETUP = 31;

	/**
	 * Sub-screen of the help scene, set by setHelpScreen and read by drawHelp and updateHelp.
	 */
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
	/**
	 * Cursor of the help menu (1 or 2) and of the high-score tabs (0 to 3).
	 */
	int menuIdx;
	int tickD;

	/**
	 * First and last main-list rows on screen. The list shows four of its six rows at a time.
	 */
	int firstRow;
	int lastRow;
	int menuChoice = 0;

	/**
	 * Settings menu cursor, 1 to 3.
	 */
	int menuSelection = 1;
	/**
	 * Mode-select cursor, 0 to 4. Rows 0 to 3 become gameMode; row 4 opens the shop.
	 */
	int modeCursor;
	/**
	 * Sound choice before play, 1 or 2. initMainCanvas enables sound effects only for 1.
	 */
	int soundToggleChoice;
	/**
	 * Level picker cursor, 0 to 7, laid out in two columns of four.
	 */
	int levelCursor = 0;
	/**
	 * Start menu choice in mode 1: 0 starts at level 0 and plays on, 1 plays a level picked from
	 * the list.
	 */
	int challengeChoice = 0;
	int soundMenuChoice;
	int subOption;
	/**
	 * Shop cursor, 1 to 3.
	 */
	int shopCursor;
	long startTime2;

	// indices 2/8: up/down, 5/11: select, 10: back
	/**
	 * Sized 14 to cover the highest index keyToIndex returns (13).
	 */
	boolean[] keyHeld = new boolean[14];
	static MyMIDlet midlet;

	int selectedIdx = 0;

	Image introImageA;
	Image introImageB;

	/**
	 * Seven title-screen overlays loaded from h0 to h6. digitPositions holds one x, y pair for
	 * each.
	 */
	Image[] digitImages = new Image[7];

	/**
	 * Images of the current menu screen. loadScreenImages replaces the whole array, so each draw
	 * method depends on the order of names its screen was loaded with.
	 */
	Image[] images = null;

	int[] digitPositions = {
			100, 139,
			109, 142,
			116, 142,
			125, 143,
			106, 150,
			113, 151,
			121, 151
	};

	/**
	 * Shared store handle reopened by most get and set methods; getModeAble uses a local one
	 * instead.
	 */
	RecordStore recordStore = null;
	/**
	 * High-score entries of the tab on show, in record order.
	 */
	ScoreEntry[] saveSlots;
	int activeCount = 0;
	/**
	 * Whether menu music should play. The settings toggle clears and sets it; showNotify and
	 * loadMenuMusic start music only while it is true.
	 */
	boolean canResume = true;

	byte[] listBounceOffsets = {-20, -15, -10};
	int listBounceIndex = 0;
	int offsetY = 0;

	/**
	 * Copy of the modeAble1 record, one byte per mode-select row, nonzero meaning available. It
	 * starts as 1, 1, 0, 0, 0.
	 */
	byte[] unlockFlags = null;
	/**
	 * Copy of the styleAble111 record, one byte per tile style. It starts as 1, 0, 0, 0, so style
	 * 0 is owned from the start.
	 */
	byte[] purchased = null;
	/**
	 * High-score store per tab. commandAction saves modes 1, 2, 3 and 0 into these four in that
	 * order, so tab 0 shows mode 1.
	 */
	String[] rmsKeys = {"rmsMode11", "rmsMode22", "rmsMode33", "rmsMode44"};
	static Image overlayImage = null;
	static Image bottomImage = null;
	/**
	 * Ticks spent idle on the main menu. Any key outside the game scene resets it, and 300 starts
	 * the demo.
	 */
	static int demoCounter = 0;
	/**
	 * Prices shown by the shop and the style menu and checked by canAfford. The purchase code in
	 * handleInput uses the same amounts as literals, so a price change has to be made in both
	 * places.
	 */
	int[] modePrices = {8000, 9999};
	int[] stylePrices = {3000, 3000, 3000};
	int introTicks = 0;
	int countDown = 0;
	/**
	 * Frame of the highlighted main-menu button, cycling 0 to 3.
	 */
	int blinkFrame = 0;
	boolean blinkDir = false;
	int panelWidth = SCREEN_W;
	/**
	 * Set to 1 by a shop purchase; drawShopMenu tests its bits.
	 */
	int blinkCounter = 0;
	/**
	 * 菜单选项文字
	 **/
	String[] menuLabels = {"T\u1eaft nh\u1ea1c", "Ch\u1ecdn ch\u1ee7 \u0111\u1ec1", "Tr\u1edf l\u1ea1i"};
	Font labelFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Help line shown by the auto help screen, 0 to 8, advanced by updateAutoHelp.
	 */
	int helpLineIndex = 0;
	String[] helpLines = {"\"2\"Di chuy\u1ec3n l\u00ean", "\"4\"Di chuy\u1ec3n tr\u00e1i", "\"6\"Di chuy\u1ec3n ph\u1ea3i",
			"\"8\"Di chuy\u1ec3n xu\u1ed1ng", "\"5\"Ch\u1ecdn", "\"7\"T\u1ea1m d\u00f9ng",
			"\"*\"D\u00f9ng v\u1eadt ph\u1ea9m 1", "\"0\"D\u00f9ng v\u1eadt ph\u1ea9m 2",
			"\"#\"D\u00f9ng v\u1eadt ph\u1ea9m 3"};

	int pageTicks;

	/**
	 * Frames the queued effects have shown. The second entry starts at 150 and the queue clears at
	 * 300.
	 */
	int effectTimer = 0;
	/**
	 * Passive jewels applied by recent matches, at most two, shown one after another by
	 * drawEffects.
	 */
	Vector effects = new Vector();

	/**
	 * Arrow animation counter of the level picker, 0 to 35.
	 */
	int arrowTick = 0;

	/**
	 * The game thread loops while this is true. Quitting from the main list clears it, and run
	 * then destroys the MIDlet.
	 */
	boolean appActive = true;

	/**
	 * run skips all frame work while this is false.
	 */
	boolean framesEnabled = true;
	int initCount = 0;
	/**
	 * Set when the idle demo starts and cleared by resetListMenu. loadMenuMusic does nothing while
	 * it is set, and returnToMenu calls loadMenuMusic before resetListMenu, so leaving the demo
	 * creates no new music player.
	 */
	boolean demoStarted = false;
	Runtime runtime = null;
	int bonusSlot = 0;
	// PNG file signature
	byte pngSignature[] = {(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47,
			(byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A};
	/**
	 * Lets commandAction act once per name entry. initMainCanvas sets it again for the next game.
	 */
	boolean accepting = true;

	/**
	 * Clears every held-key flag except the direction indices 2, 4, 6 and 8 that keyToIndex
	 * assigns, so a direction still held down keeps acting after the reset.
	 */
	void resetKeyStates() {
		// paint calls this after every frame outside the game scene, so a press of a non-direction
		// key is seen by at most one handleInput call, while a held direction stays set until
		// keyReleased.
		for (int i = 0; i < keyHeld.length; i++) {
			if ((i == 2) || (i == 4) || (i == 8) || (i == 6)) { // 方向键
				continue; // 不重置方向键，保持按住
			}
			keyHeld[i] = false; // 其他所有键全部重置为false

		}
	}

	// Maps a raw key code to an index into keyHeld, or -1 if the key is not used.
	static int keyToIndex(int keyCode) {
		// Codes 48 to 57 are the keypad digits, and 35 and 42 are # and *. Digits 2, 4, 6 and 8
		// share the direction indexes and 5 shares select, so keypad and arrow keys act alike; the
		// negative codes and the small codes 1, 2, 5 and 6 are further key codes folded onto the
		// same indexes.
		switch (keyCode) {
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
	 * Draws the text four times in outlineColor, offset one pixel left, right, up and down, then
	 * once in textColor on top. The font and textColor stay set on g afterwards.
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

		// Black background, then each fixed line drawn 15 px below the previous one from y 10.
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

	void drawHelp(Graphics g) {
		// screenId is set by setHelpScreen together with the images each sub-screen reads.
		switch (screenId) {
			case 0:
				drawHelpMenu(g);
				break;
			case 1:
				drawHelpTopics(g);
				break;
			case 2:
				drawAutoHelp(g);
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
	 * helpLineIndex indexes both helpLines and lineKeyCell, which have nine entries, so it must stay within
	 * 0..8.
	 */
	void drawAutoHelp(Graphics g) {

		g.setColor(0, 0, 255);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		g.drawImage(
				images[0], (SCREEN_W - images[0].getWidth()) / 2,
				0, Graphics.TOP | Graphics.LEFT);

		// The score digits from images[5] go at the same place and size the HUD uses for the
		// score.
		Utils.drawNumber(g, images[5], 84, 3, 8, 8, 15679, 1);
		// The ten 7 px bar tiles span 70 px, but the 32 by 8 clip lets only the first 32 px show,
		// giving a part-filled time bar.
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
		System.out.println("which = " + helpLineIndex);

		if (helpLineIndex == 6) {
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

		if (helpLineIndex == 7) {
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

		if (helpLineIndex == 8) {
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
		byte[] glyphWidths = {
				5, 5, 5,
				5, 5, 5,
				5, 5, 5,
				7, 5, 7
		};
		// Keypad cell highlighted for each help line
		int[] lineKeyCell = {1, 3, 5, 7, 4, 6, 9, 10, 11};
		// Running x offset into the glyph strip in images[3]: glyph k starts at the sum of the
		// widths before it. The widths total 64, which fits in a byte.
		byte glyphX = 0;

		// Twelve keypad cells, three to a row at a 14 px pitch from (70, 90): k % 3 is the column
		// and k / 3 the row, so k 4 lands at (84, 104). The cell for the current help line
		// switches between two frames of images[2].
		for (int k = 0; k < 12; k++) {
			int nudgeX = 0;
			if (k == lineKeyCell[helpLineIndex]) {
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
			// Glyphs 9 and 11 are 7 px wide against 5 px for the rest, so they start one pixel
			// further left in their cell.
			if (k == 9 || k == 11) {
				nudgeX = -1;
			}
			g.drawRegion(
					images[3], glyphX, 0, glyphWidths[k], 7,
					0, k % 3 * 14 + 73 + nudgeX,
					(k / 3) * 14 + 92, Graphics.TOP | Graphics.LEFT);
			glyphX += glyphWidths[k];
		}

		g.drawImage(
				images[4], (SCREEN_W - images[4].getWidth()) / 2,
				SCREEN_H - images[4].getHeight() - 2,
				Graphics.TOP | Graphics.LEFT);

		g.setColor(0);
		// animTick gains 2 here and 1 in updateAutoHelp each frame, so revealWidth grows 3 px per
		// frame until it reaches the text width. updateAutoHelp moves to the next line once
		// animTick passes 400, after about 134 frames.
		int revealWidth = animTick += 2;
		if (revealWidth >= titleFont.stringWidth(helpLines[helpLineIndex])) {
			revealWidth = titleFont.stringWidth(helpLines[helpLineIndex]);
		}

		if ((animTick & 0x20) != 0) {
			// The short black bar just after the revealed text blinks on the same bit as the
			// icons.
			g.drawLine(20 + revealWidth, 195, 30 + revealWidth, 195);
		}
		g.setFont(titleFont);
		// The clip grows with revealWidth, so the help line appears a little more on each frame. The
		// clip must go back to full screen afterwards or the next frame's background fill would be
		// cut off.
		g.setClip(20, 181, revealWidth, 30);
		g.drawString(helpLines[helpLineIndex], 20, 181, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);

	}

	void drawControlsHelp(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);

		// Ten fixed lines drawn 20 px apart from y 9, which puts the last one at y 189 on the 208
		// px screen.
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

		// Lines start at x 25, leaving room for the 12 px icons drawn at x 10 by the next loop.
		for (int i = 0; i < lines.length; i++) {
			drawOutlinedText(g, lines[i], 0xFFFFFF, 0xAA0000, 25, 9 + i * 20, Graphics.TOP | Graphics.LEFT,
					titleFont);
		}

		// Icon i is the 12 px frame at x i * 12 of images[0], the jewel strip loaded by
		// setHelpScreen(12); it is drawn 20 px apart so it lines up with text line i. Only the
		// first eight lines get an icon.
		for (int i = 0; i < 8; i++) {
			g.drawRegion(
					images[0], i * 12, 0, 12, 12,
					0, 10, 10 + 20 * i, Graphics.TOP | Graphics.LEFT);

		}

	}


	void drawHelpText(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		// helpPage is kept within 0..3 by updateHelp and picks one of four pages. Anchor 20 is
		// Graphics.TOP | Graphics.LEFT (16 + 4).
		switch(helpPage){
		case 0:{
			String lines[] = {"Không hạn:","Không có giới hạn thời gian, bấm phím mềm trái để",
                    "Trong trò chơi, bạn cũng có thể để lại tên của bạn",
                    "Trong trò chơi sau khi ghi bàn 10% sẽ trở thành",
                    "Tiền thưởng cầu thủ.","","Pass chế độ:",
										"Hình thức chơi này cần phải vượt qua để",
				"Trong tám cảnh quay, mỗi cảnh trong hộp",
				"xu hướng mùa thu là khác nhau, người chơi",};
			for (int i = 0;i < lines.length ;i++ ){
				drawOutlinedText(g, lines[i], 0xffffff, 0xaa0000, 8,  9 + (i * 20), 20, titleFont);
			}
		}break;
	case 1:{
			String lines[] = { "Thời hạn đã hết trước khi loại bỏ tất cả các bên",
                    "Khối có thể được ban hành trong bối cảnh hiện nay. ",
                    "Tiền thưởng phần thưởng cầu thủ ghi bàn sẽ trở thành.",
                    "Nếu bạn chọn để bắt đầu trò chơi, các tour du lịch",
                    "Nghe giải phóng mặt bằng, kết thúc, và trở về trình đơn",
                    "Bảng xếp hạng sẽ được trao cơ hội. ",
                    "Chọn để tiếp tục các trò chơi, sẽ không được xếp hạng",
                    "Cơ hội, chỉ có thể làm mới liên quan đến cao nhất cho mỗi",
                    "Điểm. ", "Open."
				};
			for (int i = 0;i < lines.length ;i++ ){
				drawOutlinedText(g, lines[i], 0xffffff, 0xaa0000, 8,  9 + (i * 20), 20, titleFont);
			}
		}break;
	case 2:{
		String lines[] = {"Chế độ tốc độ :",
                    "Những cảnh đầu tiên 25 giây thời gian giới hạn, các cầu thủ",
                    "Mỗi hộp sẽ được tính lại để loại bỏ",
                    "Thời gian, một phần nhất định của mỗi người chơi",
                    "Thời hạn tối đa sẽ được giảm",
                    "1 giây, nhưng thời hạn tối thiểu là 5", "Giây. ",
                    "Mục đích của các cầu thủ thử nghiệm trong thời gian ngắn nhất",
                    "Có thể loại bỏ trong một số phần nhỏ. ",
                    "Điểm sẽ được chuyển thành cầu thủ tiền thưởng."};
			for (int i = 0;i < lines.length ;i++ ){
				drawOutlinedText(g, lines[i], 0xffffff, 0xAA0000, 8,  9 + (i * 20), 20, titleFont);
			}
		}break;
	case 3:{
		String lines[] = {"Thời gian chế độ:",
                    "5 phút đầu tiên cảnh thời gian, người chơi sẽ được khi",
                    "Bị loại trước khi cảnh tiếp theo trong một hộp",
                    "King nhưng thời gian vẫn còn lại trên một liên quan",
                    "Theo thời gian. ",
                    "Các điểm này được dịch sang phần thưởng liên quan đến thời gian",
                    "Người chơi, mô hình thời gian được dựa trên số lượng hồ sơ giải phóng mặt bằng",
                    "Con số này được xếp hạng."};
			for (int i = 0;i < lines.length ;i++ ){
				drawOutlinedText(g, lines[i], 0xffffff, 0xaa0000, 8,  9 + (i * 20), 20, titleFont);
			}
		}break;
	}
	}
	void drawHelpTopics(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176,  220);
		// Only entries 0 to 2 are drawn, and updateHelpTopics keeps highlightRow in 0..2. The
		// chosen entry's outline turns white while bits 2 and 4 of menuBlink are both clear.
		int[] color = { 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000 };
		if ((menuBlink++ & 0x14) == 0)
			color[highlightRow] = 0xffffff;
		String[] labels = {
				"Lưu ý chính", "Trang sức giúp", "Chế độ mô tả",};
		drawOutlinedText(g, labels[0], 0xffffff, color[0],
				(176 - labelFont2.stringWidth(labels[0])) / 2, 60, 20, labelFont2);
		drawOutlinedText(g, labels[1], 0xffffff, color[1],
				(176 - labelFont2.stringWidth(labels[1])) / 2, 90, 20, labelFont2);
		drawOutlinedText(g, labels[2], 0xffffff, color[2],
				(176 - labelFont2.stringWidth(labels[2])) / 2, 120, 20, labelFont2);
	}

	void drawHelpMenu(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		// menuIdx is 1 or 2 here, so color[0] is never drawn. This method advances animTick
		// itself, once per paint.
		int[] color = { 0xAAAFF0, 0xAAAA00, 0xAAAA00 };
		if ((animTick & 0x14) == 0)
			color[menuIdx] = 0xffffff;
		String autoHelpLabel = "Tự động giúp";
		String textHelpLabel = "văn bản Trợ giúp";
		drawOutlinedText(g, autoHelpLabel, 0xffffff, color[1],
				((176 - titleFont.stringWidth(autoHelpLabel)) / 2), 75, 20, titleFont);
		drawOutlinedText(g, textHelpLabel, 0xffffff, color[2],
				((176 - titleFont.stringWidth(textHelpLabel)) / 2), 115, 20, titleFont);
		animTick++;
	}

	void setScreen(int index)
	{
		// Loads the images the target screen draws from, resets its counters, and then sets
		// gameState. Indexes without a case here, such as 12, 13 and 31, keep whatever images are
		// already loaded.
		switch (index) {
		case 3:
			animTick = 0;
			loadScreenImages("/res/", new String[] { "LOGO" });
			break;
		case 4:
			animTick = 0;
			loadScreenImages("/res/", new String[] { "logo1" });
			break;
		case 5:
			loadIntroImages();
			break;
		case 6:
			// drawListMenu reads these as frame, background, row labels and button frames at
			// indexes 0 to 3.
			loadScreenImages("/res/", new String[] { "menu", "img/1", "menu1",
					"menu2" });
			resetListMenu();
			break;
		case 8:
			menuIdx = 1;
			screenId = 0;
			animTick = 0;
			break;
		case 11:
			// Order as drawModeSelect reads it: images[1] background, [0] panel, [3] buttons, [4]
			// mode labels and [2] the arrow.
			loadScreenImages("/res/", new String[] { "menu", "img/1", "MS", "ktm",
					"MF" });
			unlockFlags = getModeAble();
			offsetY = -170;
			listBounceIndex = 0;
			animTick = 0;
			break;
		case 14:
			// Tabs, line, rank digits, selected-tab overlay and score digits, in the order
			// drawHighScores reads them. The first tab's store is loaded at once.
			loadScreenImages("/res/", new String[] { "BB", "Li", "PN", "WB",
					"score" });
			menuIdx = 0;
			loadRecordStore(rmsKeys[menuIdx]);
			
			animTick = 0;
			break;
		case 15:
			// Order as drawShopMenu reads images 0 to 7. gold is refreshed from the money record
			// so the shop shows the stored amount.
			loadScreenImages("/res/", new String[] { "GL", "BG2", "FP", "title",
					"score", "MS", "SN", "timpPace" });
			animTick = 0;
			shopCursor = 1;
			gold = getMoney();
			break;
		case 16:
			animTick = 0;
			break;
		case 17:
			// Besides the settings menu, these images serve the style menu of screen 30, which
			// loads none of its own: drawStyleMenu reads indexes 2 and 3, the four tile sets at 5
			// to 8 and the score digits at 9.
			loadScreenImages("/res/", new String[] { "BG2", "menu", "d", "k",
					"wen", "figs1", "figs2", "figs3", "figs4", "score", "ktm" });
			animTick = 0;
			menuSelection = 1;
			if (bgmPlayer != null) {
				// 400: started, 300: prefetched
				if (bgmPlayer.getState() == 400)
					menuLabels[0] = "Tắt nhạc";
				else if (bgmPlayer.getState() == 300)
					menuLabels[0] = "Mở nhạc";
			}
			break;
		case 19:
			animTick = 0;
			// The splash loads the two demo overlays ahead of time along with its own logo.
			overlayImage = loadImage("/res/1.bin");
			bottomImage = loadImage("/res/2.bin");
			loadScreenImages("/res/", new String[] { "LOGO" });
			break;
		case 20:
			// Screen 20 is a black pause before play. Music stops here, and tickScene starts the
			// game once animTick passes 1.
			stopMusic();
			accumulatedScore = 0;
			animTick = 0;
			break;
		case 29:
			loadScreenImages("/res/", new String[] { "BestSource", "ACT", "menu",
					"ktm", "MS", "score", "MS", "img/1", "Arrow" });
			levelUnlocked = getLevelIndex();
			levelBestScores = getLevelScore();
			break;
		case 30:
			// Only the stored style is read here; the images stay those loaded for screen 17.
			selectedStyle = getStyleSelected();
			break;
		}
		gameState = index;
	}

	void loadIntroImages()
	{
		// Title art: two layers and seven overlays, h0 to h6.
		introImageA = loadImage("/res/open/0.bin");
		introImageB = loadImage("/res/open/1.bin");
		for (int l = 0; l < digitImages.length; l++) {
			digitImages[l] = loadImage("/res/open/h" + l + ".bin");
		}
	}

	void setHelpScreen(int index)
	{
		// Sub-screens 11 and 13 are text only and keep the current images; 2 and 12 load the
		// images their draw methods index.
		if (index == 1) {
			highlightRow = 0;
		} else if (index == 2) {
			loadScreenImages("/res/", new String[] { "title", "jewelries", "HB",
					"SN", "PA", "score", "timpPace" });
			animTick = 0;
		} else if (index == 12) {
			loadScreenImages("/res/", new String[] { "jewelries" });
		}
		screenId = index;
	}

	void goToMenu()
	{
		setScreen(6);
	}

	void resetListMenu()
	{
		// -170 starts the list above the screen for the slide-in in updateListMenu.
		offsetY = -170;
		listBounceIndex = 0;
		animTick = 0;
		highlightRow = 0;
		firstRow = 0;
		lastRow = 3;
		demoStarted = false;
	}

	void updateCurrentState()
	{
		// States: 0 game over, 1 play, 2 result, 3 pause, 4 deal, 5 unlocked, 6 board cleared, 9
		// demo. States 7, 11, 12 and 13 have no tick work here; handleInput and drawScreen handle
		// them.
		switch (screenState) {
		case 0:
			handleGameOverInput();
			break;
		case 1:
			updateLogic();
			break;
		case 2:
			incrementFrames();
			break;
		case 3:
			handlePauseInput();
			break;
		case 4:
			checkDealFinished();
			break;
		case 5:
			handleUnlockedInput();
			break;
		case 6:
			waitBeforeNextLevel();
			break;
		// Demo sequence. Every fifth tick moves the player once, and the scenery runs a five-phase
		// slide keyed by demoSlidePhase.
		case 9: {
			autoPlayTicks++;
			if (autoPlayTicks >= 5) {
				autoPlayStep();
				autoPlayTicks = 0;
			}
			updateLogic();
			switch (demoSlidePhase) {
			case 0: {
				// Phase 0 slides up 4 px per tick until overlayOffset reaches -170, which takes 43
				// ticks (0 to -172).
				overlayOffset -= 4;
				bottomOffset += 4;
				if (overlayOffset <= -170) {
					demoSlidePhase = 1;
				}
			}
				break;
			case 1: {
				phaseTicks++;
				if (phaseTicks >= 300) {
					phaseTicks = 0;
					demoSlidePhase = 2;
				}
			}
				break;
			case 2: {
				overlayOffset += 4;
				bottomOffset -= 4;
				if (overlayOffset >= 0) {
					overlayOffset = 0;
					bottomOffset = 55;
					demoSlidePhase = 3;
				}
			}
				break;
			case 3: {
				// Phase 3 slides both images down off the bottom edge, then parks them above the
				// screen and loads the next scenery before phase 4 slides them back in.
				overlayOffset += 4;
				bottomOffset += 4;
				if (overlayOffset >= 208) {
					demoSlidePhase = 4;
					bottomOffset = -170;
					overlayOffset = -225;
					try {
						// backgroundSet chooses the next scenery; sets 1 and 2 load the same
						// images.
						switch (backgroundSet) {
						case 0:
							backgroundImage = loadImage("/res/img/BG2.bin");
							tileImage = loadImage("/res/figs2.bin");
							backgroundSet = 1;
							break;
						case 1:
							backgroundImage = loadImage("/res/img/BG3.bin");
							tileImage = loadImage("/res/figs3.bin");
							backgroundSet = 2;
							break;
						case 2:
							backgroundImage = loadImage("/res/img/BG3.bin");
							tileImage = loadImage("/res/figs3.bin");
							backgroundSet = 3;
							break;
						case 3:
							backgroundImage = loadImage("/res/img/BG4.bin");
							tileImage = loadImage("/res/figs4.bin");
							backgroundSet = 0;
							break;
						}
					} catch (Exception e) {
						System.out.println("demo change image error ex = " + e);
					}
				}
			}
				break;
			case 4: {
				overlayOffset += 4;
				bottomOffset += 4;
				if (overlayOffset >= 0) {
					overlayOffset = 0;
					bottomOffset = 55;
					demoSlidePhase = 0;
				}
			}
				break;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
		// Cleared after the state handler has run, so an input code acts for one tick only.
		inputCode = 0;
	}

	void onIdle()
	{
	}

	void updateListMenu()
	{
		// Slide-in with bounces. offsetY climbs 4 px per tick, and each time it reaches 0 it is
		// thrown back to the next listBounceOffsets value. From -170 that gives 0, then -20, -15 and -10.
		// The last value climbs back to 0 like the others.
		// Once the table is used up it stays at 0.
		offsetY += 4;
		if (offsetY >= 0 && listBounceIndex < listBounceOffsets.length) {
			offsetY = listBounceOffsets[listBounceIndex++];
		} else if (listBounceIndex >= listBounceOffsets.length && offsetY >= 0) {
			offsetY = 0;
		}
		if (keyHeld[2]) {
			highlightRow = (highlightRow > 0 ? (highlightRow - 1) : 0);
			keyHeld[2] = false;
			// firstRow..lastRow is a four-row window (0..3 after resetListMenu) over rows 0..5,
			// shifted to keep the highlight visible.
			if (firstRow > highlightRow) {
				firstRow--;
				lastRow--;
			}
		} else if (keyHeld[8]) {
			highlightRow = (highlightRow < 5 ? (highlightRow + 1) : 5);
			keyHeld[8] = false;
			if (lastRow < highlightRow) {
				lastRow++;
				firstRow++;
			}
		} else if (keyHeld[5] || keyHeld[11]) {
			// Select opens the screen of the highlighted row: 0 mode select, 1 high scores, 2
			// help, 3 credits, 4 settings, 5 quit.
			switch (highlightRow) {
			case 0:
				setScreen(11);
				modeCursor = 0;
				break;
			case 1:
				setScreen(14);
				subOption = 1;
				break;
			case 2:
				setScreen(8);
				highlightRow = 0;
				break;
			case 3:
				setScreen(16);
				break;
			case 4:
				setScreen(17);
				break;
			case 5:
				// Clearing appActive ends the run loop, which then destroys the MIDlet.
				bgmPlayer.close();
				appActive = false;
				break;
			default:
				break;
			}
		}
	}

	void updateHelp()
	{
		// Sub-screens 11, 12 and 13 go back to the topic list on back; 13 also pages up and down.
		switch (screenId) {
		case 0:
			updateHelpMenu();
			break;
		case 1:
			updateHelpTopics();
			break;
		case 2:
			updateAutoHelp();
			break;
		case 11:
			if (keyHeld[10]) {
				setHelpScreen(1);
			}
			break;
		case 12:
			if (keyHeld[10]) {
				setHelpScreen(1);
			}
			break;
		case 13:
			if (keyHeld[2]) {
				helpPage = (helpPage > 0 ? (helpPage - 1) : 0);
				keyHeld[2] = false;
			} else if (keyHeld[8]) {
				helpPage = (helpPage < 3 ? (helpPage + 1) : 3);
				keyHeld[8] = false;
			}
			if (keyHeld[10]) {
				setHelpScreen(1);
			}
			break;
		}
	}

	void updateAutoHelp()
	{
		if (keyHeld[10]) {
			setHelpScreen(0);
		}
		// Post-increment means the reset happens on the 401st call, and helpLineIndex then wraps
		// modulo the number of texts.
		if (animTick++ >= 400) {
			animTick = 0;
			helpLineIndex = (++helpLineIndex % helpLines.length);
		}
	}

	void updateHelpTopics()
	{
		if (keyHeld[2]) {
			// Up and down wrap around the three topics.
			highlightRow = ((highlightRow > 0) ? (highlightRow - 1) : 2);
			keyHeld[2] = false;
		} else if (keyHeld[8]) {
			highlightRow = ((highlightRow < 2) ? (highlightRow + 1) : 0);
			keyHeld[8] = false;
		} else if (keyHeld[10]) {
			setHelpScreen(0);
		} else if (keyHeld[11] || keyHeld[5]) {
			switch (highlightRow) {
			case 0:
				setHelpScreen(11);
				break;
			case 1:
				setHelpScreen(12);
				break;
			case 2:
				setHelpScreen(13);
				break;
			default:
				break;
			}
		}
	}

	void updateHelpMenu()
	{
		if (keyHeld[2]) {
			menuIdx = (menuIdx > 1 ? (menuIdx - 1) : 1);
			keyHeld[2] = false;
		} else if (keyHeld[8]) {
			menuIdx = (menuIdx < 2 ? (menuIdx + 1) : 2);
			keyHeld[8] = false;
		} else if (keyHeld[10]) {
			images = null;
			setScreen(6);
			// Set after setScreen(6), whose resetListMenu puts the highlight back on row 0.
			highlightRow = 2;
		} else if (keyHeld[11] || keyHeld[5]) {
			if (menuIdx == 1) {
				setHelpScreen(2);
			} else if (menuIdx == 2) {
				setHelpScreen(1);
			}
		}
	}

	void advanceFrame()
	{
		// Pre-increment, so animTick runs 0 to 999 and goes from 999 straight to 0.
		animTick = (++animTick >= 1000 ? 0 : animTick);
	}

	void stopMusic()
	{
		try {
			// State 300 is PREFETCHED, where a stopped player rests, so any other state gets stop.
			// A null bgmPlayer throws here and lands in the catch.
			if (bgmPlayer.getState() != 300) {
				bgmPlayer.stop();
			}
		} catch (Exception e) {
			System.out.println("StopMusic Error");
		}
	}
	/**
	 * Font.getFont(64, 0, 8) is FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_SMALL.
	 */
	static final Font labelFont2 = Font.getFont(64, 0, 8);
	/**
	 * Sub-state of the game scene (gameState 28); -1 until the first game starts.
	 */
	static int screenState = -1;
	static Image sharedImage;
	int canvasState;
	final int[] toggleOrder = { 1, 0 };
	int scrollPos = 0;
	int frameCounter = 0;
	long lastTickTime = 0L;
	/**
	 * Highlighted row of the main list (0 to 5) and of the help topics (0 to 2).
	 */
	int highlightRow;
	long startTime;
	int selectedItem = 0;
	boolean firstPaint = true;
	/**
	 * Tile style 0 to 3 picked in the style menu and stored in the styleSelected record.
	 */
	int selectedStyle = 0;
	/**
	 * Text help page, 0 to 3.
	 */
	int helpPage;

    static final byte SLOT_COUNT = 7;
    static final byte ARROW_SIZE = 9;
    static Jewelry activeJewelry = null;
    static final byte LEVEL_COUNT = 11;
    static final byte TEXT_HEIGHT = 14;
    static final byte LIST_ITEM_HEIGHT = 29;
    static final byte FONT_HEIGHT = 11;

    void stepTransition() {
        // Bounce offsets played once the slide-in has reached its rest position.
        int[] bounceOffsets = new int[]{0, -16, -16, -8, -8, -4, -4, 0, 0, -4, -4, 0, 0};
        // Phase 0: the panel slides down from offsetY -170 by 4 px per tick. It passes 0 after 43
        // ticks, is clamped there, and animTick moves to 1.
        if (this.animTick == 0) {
            this.offsetY += 4;
            if (this.offsetY >= 0) {
                this.offsetY = 0;
                this.animTick = 1;
            }
        } else if (this.animTick > 0 && this.animTick < bounceOffsets.length) {
            // Ticks 1 to 12 play the bounce offsets, one per tick.
            this.offsetY = bounceOffsets[this.animTick++];
        } else if (this.animTick >= bounceOffsets.length && this.animTick < 200) {
            // At rest animTick cycles 13 to 199 and never leaves this band by itself; handleInput
            // sets it to 300 when a mode is chosen.
            this.animTick = ++this.animTick >= 200 ? bounceOffsets.length : this.animTick;
        } else if (this.animTick >= 300 && this.animTick <= 320) {
            // Ticks 300 to 320 hold the panel still while drawModeSelect blinks the chosen row,
            // then animTick jumps to 500.
            this.animTick = ++this.animTick > 320 ? 500 : this.animTick;
        } else if (this.animTick >= 500 && this.animTick <= 600) {
            // From 500 the panel slides up 4 px per tick while animTick wraps 600 back to 500.
            // Reaching -250 from 0 takes 63 ticks and opens the sound choice screen 12 with its
            // first entry highlighted.
            this.animTick = ++this.animTick >= 600 ? 500 : this.animTick;
            this.offsetY -= 4;
            if (this.offsetY <= -250) {
                GameCanvas.gameState = 12;
                this.soundToggleChoice = 1;
            }
        }
    }

    /**
     * Rebuilds saveSlots from every record in the named store, creating the store if it is absent.
     * An empty store leaves saveSlots null, which drawHighScores treats as no entries.
     */
    void loadRecordStore(String name) {
        try {
            // Opened with create set, so a missing store is made empty. The handle stays in the
            // shared recordStore field.
            this.recordStore = RecordStore.openRecordStore(name, true);
            int n = this.recordStore.getNumRecords();
            if (n == 0) {
                this.saveSlots = null;
            } else {
                this.saveSlots = null;
                this.saveSlots = new ScoreEntry[n];
                // Each record holds a name followed by two ints.
                for (int j = 1; j <= n; ++j) {
                    // Records are read as ids 1 to n, so the store must hold a record under each
                    // of those ids.
                    byte[] recordBytes = this.recordStore.getRecord(j);
                    ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
                    DataInputStream in = new DataInputStream(bais);
                    String entryName = in.readUTF();
                    int entryScore = in.readInt();
                    int entryLevel = in.readInt();
                    this.saveSlots[j - 1] = new ScoreEntry(entryName, entryScore, entryLevel);
                }
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("RecordStore open error ! ").append(e).toString());
        }
    }

    void drawSplash(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 20);
        // The test reads animTick before incrementing, so it first passes on the 102nd call. The
        // splash image is dropped, playMusic starts music if a player is ready (its catch takes
        // the rest), and the title screen loads.
        if (this.animTick++ > 100) {
            this.images[0] = null;
            this.playMusic();
            this.setScreen(5);
        }
    }

    void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        g.setColor(255, 255, 255);
        g.setFont(this.labelFont);
        g.drawString("\u0110ang t\u1ea3i", 70, 100, 20);
        g.setColor(85, 85, 85);
        g.fillRect(0, 190, 176, 1);
        g.setColor(255, 255, 255);
        g.fillRect(0, 190, 1, 1);
    }

    void drawSettingsMenu(Graphics g) {
        // Font.getFont(0, 0, 8) is the system face, plain, small.
        g.setFont(Font.getFont(0, 0, 8));
        g.drawImage(this.images[0], 0, 0, 20);
        g.drawImage(this.images[1], (176 - this.images[1].getWidth()) / 2, (208 - this.images[1].getHeight()) / 2, 20);
        g.drawImage(this.images[10], 61, 67, 20);
        g.drawImage(this.images[10], 61, 98, 20);
        g.drawImage(this.images[10], 60, 129, 20);
        g.drawImage(this.images[10], 61, 160, 20);
        g.setColor(255, 255, 255);
        // x, y pairs for the three labels.
        int[] labelXY = new int[]{65, 70, 65, 115, 60, 160};
        for (int i = 0; i < 3; ++i) {
            g.setColor(255, 255, 255);
            // menuSelection is 1-based against the 0-based loop. The chosen label turns green
            // while bit 3 of animTick is clear, 8 frames of every 16.
            if (i + 1 == this.menuSelection && (this.animTick & 8) == 0) {
                g.setColor(0, 255, 0);
            }
            g.drawString(this.menuLabels[i], labelXY[i * 2], labelXY[i * 2 + 1], 20);
        }
    }

    void drawShopMenu(Graphics g) {
        g.setFont(Font.getFont(0, 0, 8));
        String[] btnLabels = new String[]{"K\u00edch ho\u1ea1t ch\u1ebf \u0111\u1ed9 m\u1edbi", "K\u00edch ho\u1ea1t ch\u1ee7 \u0111\u1ec1 m\u1edbi", "Tho\u00e1t kh\u1ecfi "};
        String[] values = new String[2];
        String[] priceTexts = this.getShopPriceTexts();
        g.drawImage(this.images[1], 0, 0, 20);
        g.drawImage(this.images[3], (176 - this.images[3].getWidth()) / 2, 0, 20);
        Utils.drawNumber(g, this.images[4], 84, 3, 8, 8, this.gold, 1);
        // Ten bar tiles under a 32 px clip, the same part-filled bar as on the auto help screen.
        g.setClip((176 - this.images[3].getWidth()) / 2 + 61, 13, 32, 8);
        for (int i = 0; i < 10; ++i) {
            g.drawImage(this.images[7], (176 - this.images[3].getWidth()) / 2 + 61 + i * 7, 17, 20);
        }
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        g.drawImage(this.images[0], -1, 56, 20);
        for (int i = 0; i < 3; ++i) {
            // The third button is clipped to 86 by 24 px.
            if (i != 2) {
                g.drawImage(this.images[2], 90, 40 + i * 52, 20);
            } else {
                g.setClip(90, 40 + i * 52, 86, 24);
                g.drawImage(this.images[2], 90, 40 + i * 52, 20);
                g.setClip(0, 0, SCREEN_W, SCREEN_H);
            }
            g.setColor(0);
            // shopCursor is 1-based, matching the arrow position shopCursor * 52 - 7 below. Row 1 puts
            // the arrow at y 45, 5 px under the first button top at 40.
            if (i + 1 == this.shopCursor) {
                if (this.blinkCounter > 0 && (this.blinkCounter & 0x20) != 0) {
                    g.drawString(btnLabels[i], 98, 47 + i * 52, 20);
                } else {
                    g.drawString(btnLabels[i], 98, 47 + i * 52, 20);
                }
            }
            g.setColor(215, 215, 215);
            g.drawString(btnLabels[i], 97, 46 + i * 52, 20);
            // getShopPriceTexts returns two values, so the third row never gets a number.
            if (i < priceTexts.length) {
                this.drawDigits(g, this.images[6], priceTexts[i], 146, 66 + i * 52);
            }
        }
        // Arrow frame animTick % 5 from a strip of 15 px frames, placed beside the row of
        // shopCursor.
        g.drawRegion(this.images[5], this.animTick % 5 * 15, 0, 15, 13, 0, 62, this.shopCursor * 52 - 7, 20);
    }

    /**
     * Returns two digit strings. The first is the next unlock threshold: modePrices[0] until flag 2 is
     * set, then modePrices[1] until flag 3 is set, then "0". The second is the price of the first
     * unbought item among 1 to 3, or "0" once all are bought. Both arrays need at least 4 entries.
     */
    String[] getShopPriceTexts() {
        int modePrice = 0;
        if (this.unlockFlags[2] == 0) {
            modePrice = this.modePrices[0];
        } else if (this.unlockFlags[3] == 0) {
            modePrice = this.modePrices[1];
        }
        int stylePrice = 0;
        if (this.purchased[1] == 0) {
            stylePrice = this.stylePrices[0];
        } else if (this.purchased[2] == 0) {
            stylePrice = this.stylePrices[1];
        } else if (this.purchased[3] == 0) {
            stylePrice = this.stylePrices[2];
        }
        return new String[]{new StringBuffer().append("").append(modePrice).toString(), new StringBuffer().append("").append(stylePrice).toString()};
    }

    // Draws a string of digits with 5x7 glyphs taken from the sprite strip.
    void drawDigits(Graphics g, Image img, String str, int x, int y) {
        int l = str.length();
        // Glyph x for each digit: 0 sits at 52 and d from 1 to 9 at (d - 1) * 5, so "3000" reads
        // offsets 10, 52, 52, 52. A character other than a digit makes parseInt throw.
        int[] glyphOffsets = new int[]{52, 0, 5, 10, 15, 20, 25, 30, 35, 40};
        for (int i = 0; i < l; ++i) {
            g.drawRegion(img, glyphOffsets[Integer.parseInt(new StringBuffer().append("").append(str.charAt(i)).toString())], 0, 5, 7, 0, x, y, 20);
            // 6 px per character: a 5 px glyph and a 1 px gap.
            x += 6;
        }
    }

    void drawInitLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        g.setColor(255, 255, 255);
        g.drawString("\u0110ang t\u1ea3i...", 93, 171, 17);
        // Scene 0 lasts a single paint; scene 1 then fills black and keeps requesting repaints.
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
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        this.drawBackground(g);
    }

    void drawEffects(Graphics g) {
        // The queue filled by selectTile is drawn in place of the current animated jewel;
        // effectTimer counts frames across both queued entries.
        if (!this.effects.isEmpty()) {
            switch (this.effects.size()) {
                case 0: {
                    this.effectTimer = 0;
                    break;
                }
                case 1: {
                    // A single entry shows for 150 frames, then the queue empties and the timer
                    // resets.
                    if (this.effectTimer++ < 150) {
                        ((Jewelry)this.effects.elementAt(0)).draw(g);
                        break;
                    }
                    this.effects.removeAllElements();
                    this.effectTimer = 0;
                    break;
                }
                case 2: {
                    if (this.effectTimer++ < 150) {
                        ((Jewelry)this.effects.elementAt(0)).draw(g);
                        break;
                    }
                    if (this.effectTimer < 300) {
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

    void drawHighScores(Graphics g) {
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        String[] tabNames = new String[]{"k.tra", "t.\u0111\u1ed9", "T.gian", "M.ph\u00ed"};
        // Four tabs 32 px apart; the selected one gets the overlay image.
        for (int i = 0; i < 4; ++i) {
            g.drawImage(this.images[0], i * 32 + 5 + 2, 9, 20);
            if (i == this.menuIdx) {
                g.drawImage(this.images[3], i * 32 + 5 + 2, 9, 20);
            }
            g.drawString(tabNames[i], i * 32 + 9 + 2, 12, 20);
        }
        g.drawImage(this.images[1], 10, 25, 20);
        g.setColor(255, 255, 255);
        // Seven rows 23 px apart, each with the i-th 5 px rank glyph of images[2]. Rows past the
        // loaded entries show only the rank and the rule.
        for (int i = 0; i < 7; ++i) {
            g.drawRegion(this.images[2], i * 5, 0, 5, 7, 0, 10, 45 + i * 23, 20);
            g.drawImage(this.images[1], 10, 54 + i * 23, 20);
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
        // every 32 frames, in two runs of 4. soundMenuChoice must stay within 0 to 4.
        if ((this.animTick & 0x14) == 0) {
            colors[this.soundMenuChoice] = 0xFFFFFF;
        }
        Font itemFont = Font.getDefaultFont();
        this.drawOutlinedText(g, "\u00c2m thanh", 0xFFFFFF, colors[0], 55, 40, 20, itemFont);
        this.drawOutlinedText(g, "nh\u1eafc [m\u1edf]", 0xFFFFFF, colors[1], 75, 80, 20, GameCanvas.titleFont);
        this.drawOutlinedText(g, "nh\u1eafc [t\u1eaft]", 0xFFFFFF, colors[2], 75, 100, 20, GameCanvas.titleFont);
        ++this.animTick;
    }

    void drawSoundToggle(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        int[] colors = new int[]{11141120, 11141120, 11141120, 11141120, 11141120};
        if ((this.animTick & 0x14) == 0) {
            colors[this.soundToggleChoice] = 0xFFFFFF;
        }
        Font itemFont = Font.getFont(64, 0, 8);
        // Only indexes 1 and 2 are drawn, so soundToggleChoice must be 1 or 2 for a visible highlight.
        this.drawOutlinedText(g, "\u00c2m thanh [m\u1edf]", 0xFFFFFF, colors[1], 65, 80, 20, itemFont);
        this.drawOutlinedText(g, "\u00c2m thanh [t\u1eaft]", 0xFFFFFF, colors[2], 65, 120, 20, itemFont);
        ++this.animTick;
    }

    void drawStartMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        int[] colors = new int[]{11141120, 11141120};
        if ((this.animTick & 0x14) == 0) {
            // challengeChoice indexes a two-entry array, so it must be 0 or 1.
            colors[this.challengeChoice] = 0xFFFFFF;
        }
        Font itemFont = Font.getFont(64, 0, 8);
        this.drawOutlinedText(g, "B\u1eaft \u0111\u1ea7u", 0xFFFFFF, colors[0], 65, 80, 20, itemFont);
        this.drawOutlinedText(g, "ti\u1ebfp t\u1ee5c", 0xFFFFFF, colors[1], 65, 120, 20, itemFont);
        ++this.animTick;
    }

    void drawLevelSelect(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.drawImage(this.images[7], 0, 0, 20);
        g.drawImage(this.images[2], (176 - this.images[2].getWidth()) / 2, (208 - this.images[2].getHeight()) / 2, 20);
        g.drawImage(this.images[3], 61, 67, 20);
        g.drawImage(this.images[3], 61, 98, 20);
        g.drawImage(this.images[3], 60, 129, 20);
        g.drawImage(this.images[3], 61, 160, 20);
        g.drawImage(this.images[0], 52, 9, 20);
        // Eight levels in two columns of four: x = 41 + i / 4 * 55 and y = 103 + i % 4 * 21, so
        // level 5 sits at (96, 124). A locked level takes its 13 px label row seven rows further
        // down the strip.
        for (int i = 0; i < 8; ++i) {
            if (this.levelUnlocked[i] == 1) {
                g.drawRegion(this.images[1], 0, i * 13, 38, 13, 0, 41 + i / 4 * 55, 103 + i % 4 * 21, 20);
                continue;
            }
            g.drawRegion(this.images[1], 0, (i + 7) * 13, 38, 13, 0, 41 + i / 4 * 55, 103 + i % 4 * 21, 20);
        }
        // The arrow sits 18 px left of the label under the cursor. animTick cycles 0 to 5 here and
        // picks frame animTick % 5.
        g.drawRegion(this.images[6], this.animTick % 5 * 15, 0, 15, 13, 0, 23 + this.levelCursor / 4 * 55, 103 + this.levelCursor % 4 * 21, 20);
        this.animTick = this.animTick >= 5 ? 0 : ++this.animTick;
        g.setColor(255, 255, 255);
        // Best score of the level under the cursor, from LEVEL_SCORE.
        Utils.drawNumber(g, this.images[5], 87, 28, 8, 8, this.levelBestScores[this.levelCursor], 1);
        // arrowTick runs 0 to 35, so arrowTick / 6 * 2 moves the arrows 0 to 10 px in 2 px steps, each
        // held for 6 frames.
        this.arrowTick = ++this.arrowTick % 36;
        int arrowX = 83;
        int arrowY = 72;
        // Animated arrows that illustrate the selected entry.
        switch (this.levelCursor) {
            case 0: {
                break;
            }
            case 1: {
                g.drawRegion(this.images[8], 9, 0, 9, 9, 0, arrowX, arrowY + 10 + this.arrowTick / 6 * 2, 20);
                break;
            }
            case 2: {
                g.drawRegion(this.images[8], 18, 0, 9, 9, 0, arrowX - 7 - this.arrowTick / 6 * 2, arrowY + 5, 20);
                break;
            }
            case 3: {
                g.drawRegion(this.images[8], 0, 0, 9, 9, 0, arrowX, arrowY - this.arrowTick / 6 * 2, 20);
                g.drawRegion(this.images[8], 9, 0, 9, 9, 0, arrowX, arrowY + 10 + this.arrowTick / 6 * 2, 20);
                break;
            }
            case 4: {
                g.drawRegion(this.images[8], 18, 0, 9, 9, 0, arrowX - 7 - this.arrowTick / 6 * 2, arrowY + 5, 20);
                g.drawRegion(this.images[8], 27, 0, 9, 9, 0, arrowX + 7 + this.arrowTick / 6 * 2, arrowY + 5, 20);
                break;
            }
            case 5: {
                g.drawRegion(this.images[8], 0, 0, 9, 9, 0, arrowX, arrowY - this.arrowTick / 6 * 2 + 22, 20);
                g.drawRegion(this.images[8], 9, 0, 9, 9, 0, arrowX, arrowY - 5 + this.arrowTick / 6 * 2, 20);
                break;
            }
            case 6: {
                g.drawRegion(this.images[8], 18, 0, 9, 9, 0, arrowX - 7 - this.arrowTick / 6 * 2 + 25, arrowY + 5, 20);
                g.drawRegion(this.images[8], 27, 0, 9, 9, 0, arrowX + 7 + this.arrowTick / 6 * 2 - 25, arrowY + 5, 20);
                break;
            }
            case 7: {
                g.drawRegion(this.images[8], 18, 0, 9, 9, 0, arrowX - 7 - this.arrowTick / 6 * 2 + 20, arrowY + 5 - 7, 20);
                g.drawRegion(this.images[8], 27, 0, 9, 9, 0, arrowX + 7 + this.arrowTick / 6 * 2 - 20, arrowY + 5 + 7, 20);
            }
        }
    }

    void drawModeSelect(Graphics g) {
        try {
            g.drawImage(this.images[1], 0, 0, 20);
            // offsetY moves the panel for stepTransition's slide. Labels and arrow are drawn only
            // while it is exactly 0, so they are hidden whenever the panel is displaced.
            g.drawImage(this.images[0], 22, 6 + this.offsetY, 20);
            g.drawImage(this.images[3], 61, 67 + this.offsetY + 0, 20);
            g.drawImage(this.images[3], 61, 67 + this.offsetY + 31, 20);
            g.drawImage(this.images[3], 60, 67 + this.offsetY + 62, 20);
            g.drawImage(this.images[3], 61, 67 + this.offsetY + 93, 20);
            if (this.offsetY == 0) {
                for (int i = 0; i < 5; ++i) {
                    // An available row uses label row i of images[4]; a locked row uses row i + 3.
                    if (this.unlockFlags[i] != 0) {
                        if (i != this.modeCursor) {
                            g.drawRegion(this.images[4], 0, i * 16, 59, 16, 0, 58, 80 + i * 20, 20);
                            continue;
                        }
                        // The chosen row draws steadily before a choice, while animTick is below
                        // 200, and blinks on bit 2 from 300 on while stepTransition plays its
                        // exit.
                        if (this.animTick < 200 || this.animTick >= 300 && (this.animTick & 4) == 0) {
                            g.drawRegion(this.images[4], 0, i * 16, 59, 16, 0, 58, 80 + i * 20, 20);
                        }
                        continue;
                    }
                    g.drawRegion(this.images[4], 0, (i + 3) * 16, 59, 16, 0, 58, 80 + i * 20, 20);
                }
                g.drawRegion(this.images[2], this.animTick % 5 * 15, 0, 15, 13, 0, 38, 81 + this.modeCursor * 20, 20);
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
            // Rows firstRow..lastRow are drawn 31 px apart from y 60, shifted by the slide offset.
            for (int i = this.firstRow; i <= this.lastRow; ++i) {
                if (i == this.highlightRow) {
                    // animTick swings between 0 and 250 in steps of 40 as long as a row is
                    // highlighted.
                    if (!this.blinkDir) {
                        this.animTick += 40;
                        this.blinkDir = this.animTick >= 250;
                        this.animTick = this.animTick >= 250 ? 250 : this.animTick;
                    } else {
                        this.animTick -= 40;
                        this.blinkDir = this.animTick > 10;
                        this.animTick = this.animTick <= 0 ? 0 : this.animTick;
                    }
                    // The highlighted button steps through four 29 px frames of images[3], one per
                    // paint; a black box then clears the label area before the row's label from
                    // images[2] is drawn over it.
                    this.blinkFrame = ++this.blinkFrame % 4;
                    g.drawRegion(this.images[3], 0, this.blinkFrame * 29, 69, 29, 0, 54, (i - this.firstRow) * 31 + 60 + this.offsetY, 20);
                    g.setColor(0);
                    g.fillRect(61, (i - this.firstRow) * 31 + 60 + this.offsetY + 7, 55, 15);
                    g.drawRegion(this.images[2], 0, i * 15, 55, 15, 0, 62, (i - this.firstRow) * 31 + 67 + this.offsetY, 20);
                    continue;
                }
                g.drawRegion(this.images[3], 0, 0, 69, 29, 0, 54, (i - this.firstRow) * 31 + 60 + this.offsetY, 20);
                g.drawRegion(this.images[2], 0, i * 15, 55, 15, 0, 62, (i - this.firstRow) * 31 + 67 + this.offsetY, 20);
            }
            g.setColor(255, 255, 255);
            if (this.offsetY >= 0) {
                // Scroll arrows when more rows lie above or below.
                int x = 43;
                int y = 170;
                // An up-pointing triangle at (43, 170) when rows lie above, and a down-pointing
                // one at (133, 175) when rows lie below.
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

	int finalTargetX;
	int prizeTargetX;
	int baseTargetX;
	int bonusTargetX;
	int bestTime = 0;

	/**
	 * Ticks counted by waitBeforeNextLevel after a clear.
	 */
	int idleTicks = 0;

	static final byte minSlot=   0;
	static final byte LIST_ROWS=   11;
	
	/**
	 * Stamped when the run reaches its last level; commandAction measures play time from startTime
	 * to it.
	 */
	long runEndTime;
	long elapsedA;
	/**
	 * Milliseconds spent paused, summed by handlePauseInput; pauseStartTime marks the start of the
	 * current pause.
	 */
	long totalPausedTime;
	long pauseStartTime;
	
	/**
	 * x of the scrolling pause hint; 176 starts it at the right edge.
	 */
	int hintScrollX = 176;

	long timestamp;
	int score2 = 0;

	static int levelState = 0;
	static boolean gameOver = false;

	byte[] comboBonus = { -20, -15, -10 };

	void loadScreenImages(String prefix, String names[]) {
		images = null;
		images = new Image[names.length];
		try {
			// Names become prefix + name + ".bin". loadImage returns null on read errors; other
			// failures stop this loop and leave the later entries null.
			for (int i = 0; i < images.length; i++)
				images[i] = loadImage(prefix + names[i] + ".bin");
		} catch (Exception exception) {
			System.out.println("Load helpSystemImage error " + exception);
		}
	}
	    /**
	     * Draws the title screen; every effect is keyed to animTick, so its rate sets how fast
	     * things blink.
	     */
	    void drawTitleScreen(Graphics g) {	
	    	final int jx = 0, jy = 0;			//图片显示位置的偏移
	    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
	    	g.drawImage(introImageA, jx, jy, Graphics.TOP | Graphics.LEFT);
	    	
	    	// tickScene cycles animTick 0 to 60 on this screen, so the prompt image shows for 20
	    	// of every 61 frames.
	    	if (animTick % 60 >= 40) 				//提示图片的闪烁频率
	    		g.drawImage(introImageB, 46 + jx, 147+ jy, Graphics.TOP | Graphics.LEFT);
	    	
				// Every 5 frames the seven overlays switch between normal and mirrored, drawn
				// mirrored through the Nokia DirectGraphics flip.
				if (animTick % 10 < 5) {
					for (int i = 0; i < digitImages.length; i++)
						g.drawImage(digitImages[i], digitPositions[i * 2], digitPositions[i * 2 + 1], Graphics.TOP | Graphics.LEFT);
				} else {
					for (int i = 0; i < digitImages.length; i++)
						dg.drawImage(digitImages[i], digitPositions[i * 2], digitPositions[i * 2 + 1],
								Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
				}
				int blinkColor = 11141120;
				// The prompt outline flashes white on one frame in 15.
				if (animTick % 15 == 0)
					blinkColor = 16777215;
				
				drawOutlinedText(g, "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3", 0xffffff, blinkColor, 15 + 40, 189, Graphics.TOP | Graphics.LEFT, titleFont);
	    }

	    void loadMenuMusic(){
			if (!demoStarted)
			try {
				// Builds a new MIDI player from the resource each time it runs; setLoopCount(-1)
				// makes it repeat without end.
				if (canResume) {
					bgmPlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/res/soundnew/midi123.mid")), "audio/midi");
					bgmPlayer.setLoopCount(-1);
					playMusic();
				}
			} catch (Exception e) {
				System.out.println("load menu music error ex = " + e);
			}
		}
	    void onPauseHook() {
	    }
	    
	    void releaseImages() {
			introImageA = null;
			introImageB = null;
			if (digitImages != null) {
				for (int i = 0; i < digitImages.length; i++)
					digitImages[i] = null;
			}
			// Only images[0] of the current array is dropped.
			if (images != null) {
					images[0] = null;
			}
			System.gc();
		}
	    
	    void playMusic() {
			try {
				// bgmPlayer.STARTED is the Player constant 400, read through the instance.
				if (bgmPlayer.getState() != bgmPlayer.STARTED)
					bgmPlayer.start();
			} catch (Exception e) {
				System.out.println("Error in playMusic !");
			}
		}

	    GameCanvas(MyMIDlet midlet) {
			// instance and midlet are static and are set before anything else runs.
			instance = this;
			this.midlet = midlet;
			// Screen 19 is the splash.
			setScreen(19);
			this.setFullScreenMode(true);
			// The game thread starts here and runs until appActive turns false.
			gameThread = new Thread(this);
			gameThread.start();
			runtime=Runtime.getRuntime();
			
			// The stores are created after the thread has started; the splash and title screens
			// read none of them.
			initRecordStores();
			purchased = getStyleAble();
		}

		/*初始化记录系统*/
			void initRecordStores(){
					// Creates each store with a default record when it is empty, so every getter
					// can read record 1: modes 0 and 1 available, eight zero level scores stored
					// as ints, eight locked levels, style 0 chosen and owned, and money 0.
					try {
//						modeAble1
						recordStore = RecordStore.openRecordStore("modeAble1", true);
						if (recordStore.getNumRecords() == 0) {
							byte initialRecord[] = new byte[] { 1, 1, 0, 0, 0};
							recordStore.addRecord(initialRecord, 0, initialRecord.length);
						}
						recordStore.closeRecordStore();
						// LEVEL_SCORE
						recordStore = RecordStore.openRecordStore("LEVEL_SCORE", true);
						if (recordStore.getNumRecords() == 0) {
							int[] tempLevelScore = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(baos);
							for (int i = 0; i < tempLevelScore.length; i++) {
								dos.writeInt(tempLevelScore[i]);
							}
							byte[] data = baos.toByteArray();
							recordStore.addRecord(data, 0, data.length);
						}
						recordStore.closeRecordStore();
//						LEVEL_INDEX
						recordStore = RecordStore.openRecordStore("LEVEL_INDEX", true);
						if (recordStore.getNumRecords() == 0) {
							byte[] data = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
							recordStore.addRecord(data, 0, data.length);
						}
						recordStore.closeRecordStore();
//						styleSelected
						recordStore = RecordStore.openRecordStore("styleSelected", true);
						if (recordStore.getNumRecords() == 0) {
							byte initialRecord[] = new byte[] { 0};
							recordStore.addRecord(initialRecord, 0, initialRecord.length);
						}
						recordStore.closeRecordStore();
//						styleAble111
						recordStore = RecordStore.openRecordStore("styleAble111", true);
						if (recordStore.getNumRecords() == 0) {
							byte initialRecord[] = new byte[] { 1, 0, 0,0 };
							recordStore.addRecord(initialRecord, 0, initialRecord.length);
						}
						recordStore.closeRecordStore();						
//						money
						try {
							recordStore = RecordStore.openRecordStore("money", true);
							if (recordStore.getNumRecords() == 0) {
								ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
								DataOutputStream dos2 = new DataOutputStream(baos2);
								dos2.writeInt(0);																	//第一次进入游戏的时候在存储系统中创建新的金钱数据信息
								byte[] initialRecord = baos2.toByteArray();
								recordStore.addRecord(initialRecord, 0, initialRecord.length);
								dos2.close();
								baos2.close();
							}
							recordStore.closeRecordStore();
						} catch (Exception e) {
							System.out.println("5555555555555555init j_score error! ex = " + e);
						}		

					} catch (Exception e) {
						System.out.println("initRms error ex = " + e);
					}
	    }
	    /*主调用函数，我们游戏的主要流程函数*/
		public void run() {
			// Each frame is budgeted at 30 ms. If input, update and paint take 12 ms, the thread
			// sleeps 18 ms. A frame over budget does not sleep. Frames run only while framesEnabled is
			// true.
			while (appActive) {
				if (framesEnabled) {
					long frameStart = System.currentTimeMillis();
					handleInput();
					tickScene();
					this.repaint();
					this.serviceRepaints();
					long frameTime = System.currentTimeMillis() - frameStart;
					if (frameTime < (50 -20))
						try {
							Thread.sleep((50-20) - frameTime);
						} catch (InterruptedException e) {
							System.out.println("Sleep Error");
						}
				}
			}

			// Reached only after appActive turns false.
			MyMIDlet.instance.destroyApp(true);  //退出游戏
		}

		void initMainCanvas(boolean soundEnable) {
			// debug counts completed steps so the log shows how far setup got before an exception.
			int debug = 0;
			try {
				System.out.println("init main canvas begin");
				gameMode = modeCursor; //游戏模式
				debug++;
				// gameMode is set first because loadImages picks the background by mode.
				loadImages();//图片装载
				accepting = true;
				debug++;
				// initProgram zeroes origin, colours and timeMax, so the values set after it must
				// stay after it.
				initProgram();
				debug++;
				soundEnabled = soundEnable;
				cursorX2 = 0;
				// startLevel later moves the cursor to (2, 2), and the origin set here is replaced
				// by baseOffsetX and baseOffsetY a few lines down.
				cursorCol = 4;
				cursorRow = 4;
				selectedX = -1;
				selectedY = -1;
				hintX1 = -1;
				hintX2 = -1;
				hintY1 = -1;
				hintY2 = -1;
				boardOffsetX = 2;
				boardOffsetY = 2;
				lineThickness = 2;
				lineColor = 0xff0000;
				cursorColor = 0xff0000;
				selectionColor = 0x00ff00;
				timeBarColor = 0x00ff00;
				timeMax = 100;
				timeBarWidth = 47;
				debug++;
				gameTask = new GameTimerTask(this);
				timer = new Timer();				//创建定时器
				initCount++;
				phase = 130;
				setFullScreenMode(true);
				debug++;
				boardOffsetX = baseOffsetX;//方块面板的边界坐标
				boardOffsetY = baseOffsetY;
				debug++;
				// timeMax comes from the mode's row; startLevel copies it into timeLeft.
				switch (gameMode) {
				case 0:
					timeMax = levelTimeLimits[0][0];
					break;
				case 1:
					// levelIndex must be 0 to 10, the range of levelTimeLimits[1].
					timeMax = levelTimeLimits[1][levelIndex];
					break;
				case 2:
					timeMax = levelTimeLimits[2][0];
					break;
				case 3:
					timeMax = levelTimeLimits[3][0];
					break;
				default:
					break;
				}
				debug++;
				startLevel();
				debug++;
				System.out.println("init main canvas ok");
			} catch (Exception ex) {
				System.out.println("ex = " + ex + " debug = " + debug);
			}

		}

		void initProgram() {
			// Resets per-game counters and positions. levelIndex, gameMode, activeSlots and stored
			// progress are left as they are.
			System.out.println("m_initProgram begin");
			frameCount = 0;
			blinkCount = 0;
			slotPrize = 0;
			resultStep = 0;
			hintCount = 0;
			hintBlinkCount = 0;
			soundEnabled = false;
			cursorX2 = 0;
			cursorCol = 0;
			cursorRow = 0;
			selectedX = -1;
			selectedY = -1;
			hintX1 = 0;	
			hintX2 = 0;
			hintY1 = 0;
			hintY2 = 0;
			boardOffsetX = 0;
			boardOffsetY = 0;
			lineThickness = 0;
			lineColor = 0;
			score = 0;
			timeLeft = 0;					
			savedTimeLeft = 0;
			timeMax = 0;
			timeBarWidth = 0;
			phase = 0;
			linkDrawn = false;
			hintTimer = 0;
			inputCode = 0;
			gameOver = false;
			levelState = 0;
			animFrame = 0;
			animDelay = 0;
			speed = 2;
			groundScroll = 0;
			flashX = 0;
			messageFrame = 0;
			explosionFrame = 0;
			animFrames = 1000;
			matchPoints = 0;
			messageX = 1000;
			messageY = 1000;
			explosionX1 = -100;
			explosionY1 = -100;
			explosionX2 = -100;
			explosionY2 = -100;
			refillPending = false;
			keysEnabled = true;
			fullBoardShown = true;
			freezeStartTime = 0L;
			blackoutStartTime = 0L;
			boardDirty = true; 
			redrawTicks = 0;
			dealDirty = true;
			dealRedrawTicks = 0;
			startTime = 0L;
			runEndTime = 0L;
			elapsedA = 0L;
			totalPausedTime = 0L;
			pauseStartTime = 0L;
			flyStartX = 0;
			flyStartY = 0;
			flyEndX = 0;
			flyEndY = 0; 
			maxComboStreak = 0;
			bestMatchGain = 0;
			flyX = 0;
			flyNext = true;
			dealIndex = 0;
			dealtCount = 0;
			flyRight = false;
			menuBlink = 0;
			gameOverChoice = 1;
			autoReturn = false;
			hintScrollX = 176;
			finalX = 0;
			finalTargetX = 0;
			prizeX = 0;
			prizeTargetX = 0;
			baseX = 0;
			baseTargetX = 0;
			bonusX = 0;
			bonusTargetX = 0;
			timeX = 0;
			timeTargetX = 0;
			titleX = 0;
			titleTargetX = 0;
			unlockedChoice = 1;
			choiceBlinkTick = 0;
			bestTime = 0;
			revealTimer = 0L;
			idleTicks = 0;	
			lastComboTime = 0L;
			comboStreak = 0;
			lastLevelReached = false;
			autoPlayTicks = 0;
			hintColorTicks = 0;
			hintColorIndex = 0;
			autoFirstCol = 0;
			autoFirstRow = 0;
			autoSecondCol = 0;
			autoSecondRow = 0;
			autoPlayPhase = 0;
			overlayOffset = 0;
			// The demo replaces this 90 with 55 when it starts.
			bottomOffset = 90;
			demoSlidePhase = 0;
			phaseTicks = 0;		
			backgroundSet = 0;			
			System.out.println("m_initProgram ok");
		}

	/**
	 * initActiveSlots runs after the jewels are placed, and dealtTiles is built from the finished
	 * board.
	 */
	void startLevel() {
		createMusicPlayers();
		cursorCol = 2;
		cursorRow = 2;
		// The board is built with rows, columns and the number of tile types.
		board = new FlowBoard(boardRows, boardCols, gemTypes);//创建游戏板
		if (gameMode != 2) {
			placeRandomJewelries();//在游戏板上随机放置宝塔
		}
		initActiveSlots();
		// dealtTiles covers only the inner cells, without the border ring. It stores -type-1, so type 0
		// becomes -1 and type 3 becomes -4.
		dealtTiles = new int[boardRows - 2][boardCols - 2];
		for (int yy = 1; yy < boardRows - 1; yy++) {
			for (int tx = 1; tx < boardCols - 1; tx++) {
				dealtTiles[yy - 1][tx - 1] = (-board.cells[yy][tx].type - 1);
			}
		}
		timeLeft = timeMax;
		// First run at once, then every 1000 ms.
		timer.schedule(gameTask, 0, 1000);
		// The game scene opens on the deal animation, state 4, and checkDealFinished moves on to
		// play.
		screenState = 4;
	}

	/*加载音频*/
	void createMusicPlayers() {
		try {
			// New players and streams are made at each level start; releaseResources closes the
			// streams.
			matchSoundStream = this.getClass().getResourceAsStream("/res/soundnew/2.wav");
			matchSoundPlayer = Manager.createPlayer(matchSoundStream, "audio/x-wav");
			shuffleSoundStream = this.getClass().getResourceAsStream("/res/soundnew/3.wav");
			shuffleSoundPlayer = Manager.createPlayer(shuffleSoundStream, "audio/x-wav");
		} catch (Exception e) {
			System.out.println("Create Music Error " + e);
		}
	}

	void closeMusicPlayers() {
		matchSoundPlayer.close();
		shuffleSoundPlayer.close();
	}

	void initActiveSlots() {
		// Three empty slots. The array is static, so the item slots belong to the class.
		activeSlots = new AnimatedJewelry[3];
	}
	   void placeRandomJewelries() {//生成随机塔
			try {
				int placedCount = 0;						//已放置的宝塔数目
				int collisionCount = 0;						//随机位置已有宝塔的次数
				// Places 0 to 14 jewels. Rows and columns run from 1 to size-2, so the border is
				// never used.
				int targetCount = Math.abs(random.nextInt() % 15);//本次要放置的宝塔数目，最多14个
				while (true) {
					if (placedCount < targetCount) {		//如果放置的塔的数目还没有达到设置好的数目
						// xx indexes the first dimension of cells and is bounded by boardRows; yy
						// indexes the second and is bounded by boardCols.
						int xx = Math.abs(random.nextInt() % (boardRows - 2)) + 1;	//随机产生行值和列值
						int yy = Math.abs(random.nextInt() % (boardCols - 2)) + 1;
						if (board.cells[xx][yy].jewelry != null) {					
							collisionCount++;
							// Collisions are counted over the whole call. The 11th occupied hit
							// stops placement, so fewer jewels than drawn may be placed.
							if (collisionCount <= 10) {			//冲突次数未超过上限则继续尝试
								continue;
							} else {
								break;
							}
						} else { 
							board.cells[xx][yy].jewelry = createRandomJewelry(xx, yy); //创建宝塔并存入指定的小方块位置
							placedCount++;  
						}
					} else {
						return;
					}
				}
			} catch (Exception ex) {
				System.out.println("CreateLogicAssociate Error : " + ex);
			}
		}

	/*创建宝塔*/
	Jewelry createRandomJewelry(int x, int y) {
		// Math.abs leaves Integer.MIN_VALUE negative, but that value is a multiple of 8, so its
		// remainder is 0 and every draw lands in 0..7.
		switch (Math.abs(random.nextInt()) % 8) {
		case 0:
			return new GreenJewelry();
		case 1:
			return new RedJewelry();			
		case 2:
			return new SaffronYellowJewelry();
		case 3:
			return new SmaltJewelry();
		case 4:
			return new AzuryJewelry();			
		case 5:
			return new BlackJewelry();
		case 6:
			return new YellowJewelry();
		case 7:
			return new PurpleJewelry();
		default:
			return null;
		}
	}

	/*播放音效*/
	void playSound(Player sound, int times) {
		try {
			if (soundEnabled) {
				sound.realize();
				sound.start();
			}
		} catch (Exception e) {
			System.out.println("exception = " + e);
		}
	}
    /*停止游戏计时器*/
	void stopTimer() {
		// Cancels the per-second task and opens the game-over state, which records the score by
		// mode in setScreenState.
		gameTask.cancel(); //关闭定时器
		setScreenState(0);
		repaint();
	}
    /*下一关的操作*/
	void nextLevel() {
		int levelLimit = 0;
		// count new score !
		if (gameMode != 2) {
			coinGain = 0;
			// Example in mode 1: timeLeft 40, maxComboStreak 2, score 300 and two filled slots give
			// 40+150+300+100 = 590. Mode 0 adds no time bonus. Mode 2 skips this whole block.
			coinGain += gameMode == 0 ? 0 : timeLeft;
			coinGain += (maxComboStreak + 1) * 50;
			coinGain += score;
			for (int i = 0; i < activeSlots.length; i++) {
				if (activeSlots[i] != null) {
					coinGain += 50;
				}
			}
		}

		switch (gameMode) {
		case 0:
			levelLimit = 5000;
			break;
		case 1:				//最大关卡为第8关
			try {
				// Mode 1 marks the cleared level and the next one unlocked (up to index 7), keeps
				// the better of the stored best and coinGain, and adds coinGain to money.
				byte[] unlockedLevels = getLevelIndex();
				unlockedLevels[levelIndex] = 1;
				if (levelIndex < 7)
					unlockedLevels[levelIndex + 1] = 1;
				setLevelIndex(unlockedLevels);
				int[] levelScores = getLevelScore();
				firstClear = false;
				if (levelScores[levelIndex] == 0)
					firstClear = true;
				newHighScore = false;
				if (levelScores[levelIndex] < coinGain) {
					newHighScore = true;
					levelScores[levelIndex] = coinGain;
					setLevelScore(levelScores);
				}
				setMoney(getMoney() + coinGain);
				accumulatedScore += coinGain;
			} catch (Exception e) {
				System.out.println("nextLevel get level index error ex = " + e);
			}

			levelLimit = 8;	
			break;
		case 2: 
			levelLimit = 1;
			break;
		case 3: 
			levelLimit = 5000;
			break;
		}

		// levelLimit is the level limit for the mode. Reaching it ends the run with state 5 unless a
		// challenge step is active.
		if (levelIndex >= levelLimit - 1 && challengeChoice == 0) {
			runEndTime = System.currentTimeMillis();
			lastLevelReached = true;
			setScreenState(5);
			inputCode = 0;
			return;
		} else if (levelIndex >= 0 && levelIndex <= levelLimit) 	{
			comboStreak = 0;
			freezeStartTime = 0L;

			for (int yc = 0; yc < activeSlots.length; yc++) {
			}

			// pendingSlots stays null until the game's first match, e.g. when key 1 clears a level.
			if (pendingSlots != null) {
				for (int yc = 0; yc < pendingSlots.length; yc++) {
					pendingSlots[yc] = null;
				}
			}
			boardOffsetX = baseOffsetX;
			boardOffsetY = baseOffsetY;
			FlowBoard.levels = gemTypes;
			// timeMax is read with the levelIndex just cleared; handleInput raises levelIndex
			// after the result screen.
			switch (gameMode) {
			case 0:
				timeMax = levelTimeLimits[0][0];
				break;
			case 1:					//游戏时间值大小根据关卡数的进度而变化
				timeMax = levelTimeLimits[1][levelIndex];
				break;
			case 2: 
				timeMax = levelTimeLimits[2][0];
				break;
			case 3:
				timeMax = timeMax;
				break;
			}
			explosionX1 = -100;
			explosionY1 = -100;
			explosionX2 = -100;
			explosionY2 = -100;
			cursorCol = 2;
			cursorRow = 2;
			selectedX = -1;
			selectedY = -1;
			explosionFrame = 300;
			messageFrame = 300;
			// The grid is rebuilt here; handleInput later goes straight to play, state 1, without
			// a deal animation.
			board.initGrid(boardRows, boardCols);
		
			switch (gameMode) {
				case 3:
					timeLeft = timeLeft;
					break;
			}

			if (gameMode != 2) {
				placeRandomJewelries();
			}
			fullBoardShown = true;
			// Every inner cell becomes visible again, ending any blackout.
			revealAll();
		} else {
			return;
		}
	}
    /*光标的更新*/
	void updateHint() {
		// The result packs two cells as first*1000+second, each cell as col*boardRows+row. With
		// boardRows 10, 23045 gives hintX1 3, hintY1 2, hintX2 5, hintY2 4. Zero or negative leaves
		// the old hint in place.
		int packedPair = board.findConnectablePair();
		if (packedPair > 0) {
			hintX1 = packedPair / 1000 % boardRows;
			hintY1  = packedPair / 1000 / boardRows;
			hintX2 = packedPair % 1000 % boardRows;
			hintY2 = packedPair % 1000 / boardRows;
		}
	}

	/*按住方向键时重复移动*/
	protected void keyRepeated(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
		case DOWN:
		case RIGHT:
		case LEFT:
			keyPressed(keyCode);
			break;
		default:
			break;
		}
	}
    /*点击事件的处理*/
	protected void pointerPressed(int x, int y) {
		  // In the game-over state any tap leaves to the main menu.
		  if (screenState == 0){ 
			  returnToMenu();
			  return;
			}
		// Tap positions are made relative to the board origin and divided by the cell size.
		// Example: a tap at (40, 70) with the origin at (-1, 30) gives (41, 40), cells (2, 2) and
		// the cursor at (3, 3). Taps in strips beyond board y 195 stand for keys 9, # and 7, told
		// apart by x.
		int boardX = x - boardOffsetX, boardY = y - boardOffsetY;
		int xx = 0, yy = 0;
		int cellX = boardX / tapCellWidth;		
		int cellY = boardY / cellHeight;
		//求出x和y坐标与游戏面板相应x和y的小方块坐标是多少
		//点击右下角区域时不做任何操作
		if (boardX > 11 + 155 && boardY > 90 + 108) {
			return;
		} else if (boardX > 50 && boardY > 195 && boardX < 50 + timeBarWidth) {
			
		}
		//在游戏界面内，就进行点击操作
		
		if(cellX < boardRows-1 && cellX > 0 &&cellY < boardCols-1 && cellY > 0)
		{
				// Only taps on inner cells select. The cursor is set one higher because it is
				// one-based, and FIRE goes through keyPressed as if a key had been pressed.
				cursorCol = cellX+1;			
				cursorRow = cellY+1;
				keyPressed(this.getKeyCode(FIRE));
				return;
		}		else if (boardX > 109 && boardY > 195 && boardX < 111+11) { 
			keyPressed(KEY_NUM9); 
			return;
		} else if (boardX > 143 && boardY > 195 && boardX < 153) {
			keyPressed(KEY_POUND);
			return;
		} else if (boardX > 53 + timeBarWidth && boardY > 195 && boardX < 68 + timeBarWidth) {
			keyPressed(KEY_NUM7);
			return;
		}
	}

    int[][] timeTable = {{100}, {150, 150, 140, 130, 120, 110, 105, 100, 95, 90, 85}, {25}, {300}};
    int resumeTick = -100;
    byte highlightIndex = 1;      // 菜单高亮索引（1 或 2）
    long timer2;
    byte[] offsets = {-20, -15, -10};
    int purchaseStep = 0;
    int bgmTick = 0;

    public void keyPressed(int keyCode) {
        // In the game scene keys become inputCode; elsewhere they set keyHeld flags for
        // handleInput.
        if (gameState == 28) {
            if (screenState == MODE_DEMO) {
                // During the demo only * acts: it drops the demo images and returns to the menu.
                if (keyCode == Canvas.KEY_STAR) {
                    overlayImage = null;
                    bottomImage = null;
                    demoCounter = 0;
                    returnToMenu();
                }
                return;
            }

            // While keysEnabled is false, play keys are ignored; screen 2 in handleInput
            // sets it back to true.
            if (!keysEnabled) return;
            // 把按键码转成对局用的输入码
            switch (keyCode) {
                // The two soft keys are crossed: raw -7 becomes -6 and raw -6 becomes -7.
                // handleInput takes -7 for the choice labelled at the left of the screen and -6
                // for the one at the right.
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
            // The game-action switch runs second, so a key with a game action ends with its action
            // code (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), replacing any key-code value set
            // above.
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
            demoCounter = 0;
            // Any key outside the game scene also resets the idle demo counter.
            int heldIndex = keyToIndex(keyCode);
            if (heldIndex != -1) {
                keyHeld[heldIndex] = true;         // 标记按下
            }
        }
    }

    void showHint() {
        // Acts only while no hint is shown.
        if (hintX1 >= 0) {
            return;
        }
        updateHint();
        animFrame = 0;
        repaint();
    }

    protected void keyReleased(int keyCode) {
        // The game scene does not use keyHeld, so its releases are ignored.
        if (gameState == 28) return;
        int idx = keyToIndex(keyCode);
        if (idx != -1) {
            keyHeld[idx] = false;         // 松开标记
        }
    }

    /**
     * 标记已选中的两格，然后重新洗牌直到盘面有可消除的对
     */
    void shuffleBoard() {
        // hintX1 of -1 means no hint is shown. Once both cells are marked cleared, all
        // four coordinates go back to -1 together.
        if (hintX1 != -1) {
            Cell first = board.cells[hintX1][hintY1];
            board.cells[hintX2][hintY2].visible = true;
            first.visible = true;
            hintY2 = -1;
            hintY1 = -1;
            hintX2 = -1;
            hintX1 = -1;
        }
        // Shuffles until findConnectablePair is nonzero, so this loop ends only once the board holds at
        // least one pair. applyGravity runs after the final shuffle.
        do {
            board.shuffleCells();
        } while (board.findConnectablePair() == 0);
        board.applyGravity(levelIndex);
        if (screenState != MODE_DEMO) {
            playSound(shuffleSoundPlayer, 2);
        }
    }

    public void handleInput() {
        // Game scene except during the deal: act on inputCode by screenState. Other scenes: act on
        // keyHeld by gameState. Handlers clear the flags they consume, or paint clears them
        // afterwards.
        if (gameState == 28 && screenState != 4) {
            switch (screenState) {
                case 1:
                    switch (inputCode) {
                        case -13:
                            // Slot 1 (key 0): the item is applied, then slot 2 moves down so the
                            // slots stay packed from index 0.
                            if (activeSlots[1] != null) {
                                activeSlots[1].apply(this);
                                activeSlots[1] = null;
                                for (int slot = 1; slot < 3; slot++) {
                                    activeSlots[slot] = (slot == 2) ? null : activeSlots[slot + 1];
                                }
                            }
                            break;
                        case -7:
                            setScreenState(7);
                            break;
                        case UP: {
                            cursorRow--;
                            // The cursor wraps within 2..boardRows - 1; with 10 rows, stepping up
                            // from 2 goes to 9.
                            if (cursorRow < 2)
                                cursorRow = boardRows - 1;
                            // boardDirty is set on a cursor move only while fullBoardShown is false.
                            if (!fullBoardShown) boardDirty = true;
                            break;
                        }
                        case LEFT: {
                            cursorCol--;
                            if (cursorCol < 2)
                                cursorCol = boardCols - 1;
                            if (!fullBoardShown) boardDirty = true;
                            break;
                        }
                        case 3:
                            // Key 3 flips sound effects on or off.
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
                            if (!fullBoardShown) boardDirty = true;
                            break;
                        }
                        case DOWN: {
                            cursorRow++;
                            if (cursorRow > boardRows - 1)
                                cursorRow = 2;
                            if (!fullBoardShown) boardDirty = true;
                            break;
                        }
                        case FIRE:
                            selectTile();
                            break;
                        case 13:
                            // Slot 0 (key *): the item is applied and slots 1 and 2 shift down one
                            // place.
                            if (activeSlots[0] != null) {
                                activeSlots[0].apply(this);
                                activeSlots[0] = null;
                                for (int slot = 0; slot < 3; slot++) {
                                    activeSlots[slot] = (slot == 2) ? null : activeSlots[slot + 1];
                                }
                            }
                            break;
                        case 33:
                            // Slot 2 (key #) is the last slot, so emptying it keeps the slots
                            // packed.
                            if (activeSlots[2] != null && screenState == 1) {
                                activeSlots[2].apply(this);
                                activeSlots[2] = null;
                            }
                            break;
                        case 35:
                            // A new hint is looked up only while none is showing.
                            if (hintX1 >= 0 && hintY1 >= 0 && hintX2 >= 0 && hintY2 >= 0) {
                                break;
                            }
                            updateHint();
                            animFrame = 0;
                            repaint();
                            break;
                        case 42:
                            screenState = 3;
                            pauseStartTime = System.currentTimeMillis();
                            break;
                        case 55:
                            linkDrawn = false;
                            repaint();
                            break;
                        case 57:
                            shuffleBoard();
                            repaint();
                            break;
                        case 333:
                            // Key 1 applies a fresh red jewel's effect directly.
                            new RedJewelry().apply(this);
                            break;
                        default:
                            break;
                    }
                    break;

                case 2: {
                    keysEnabled = true;
                    if (gameMode != 1) {
                        // Outside mode 1, any nonzero input continues, but only once resultStep
                        // reaches 10. Both advance paths reset the same counters before
                        // levelIndex++.
                        if (inputCode != 0 && resultStep >= 10) {
                            screenState = 1;
                            frameCount = 0;
                            maxComboStreak = 0;
                            bestMatchGain = 0;
                            totalPausedTime = 0L;
                            pauseStartTime = 0L;
                            frameCount = 0;
                            resultStep = 0;
                            blinkCount = 0;
                            slotPrize = 0;
                            levelIndex++;                // 关卡 +1
                            switch (gameMode) {
                                case 0:
                                    timeLeft = timeTable[0][0];
                                    score = coinGain;
                                    break;
                                case 3:
                                    score = 0;
                                    timeLeft = savedTimeLeft;
                                    // coinGain / 100 truncates. Example: savedTimeLeft 50 and
                                    // coinGain 2345 give 50 + 23 = 73, and the next line lowers
                                    // that to timeMax if timeMax is smaller.
                                    timeLeft += coinGain / 100;
                                    timeLeft = timeLeft > timeMax ? timeMax : timeLeft;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (inputCode == -7 && resultStep >= 10) {
                        // With challengeChoice 1, advancing stops once levelIndex reaches 7, the
                        // highest entry the level picker offers. Only inputCode -6 leaves from
                        // there, through resetListMenu and screen 29.
                        if (levelIndex >= 7 && challengeChoice == 1) {
                            break;
                        }
                        screenState = 1;
                        frameCount = 0;
                        maxComboStreak = 0;
                        bestMatchGain = 0;
                        totalPausedTime = 0L;
                        pauseStartTime = 0L;
                        frameCount = 0;
                        resultStep = 0;
                        blinkCount = 0;
                        slotPrize = 0;
                        levelIndex++;                // 关卡 +1
                        switch (gameMode) {
                            case 1:
                                score = 0;
                                timeLeft = timeMax;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (inputCode == -6 && challengeChoice == 1) {
                        releaseResources();
                        resetListMenu();
                        setScreen(MODE_LIST);
                    }
                    break;
                }

                // Quit menu (state 7). -7 takes the left choice: highlightIndex 1 goes to name
                // entry (state 13), 2 to the main menu; -6 resumes play. Layout and choices differ
                // by mode and, in mode 1, by challengeChoice.
                case 7: {
                    switch (gameMode) {
                        case 0:
                            switch (inputCode) {
                                case -7:
                                    if (highlightIndex == 1) {
                                        screenState = 13;
                                        // Integer division: a score of 1234 adds 123 to gold,
                                        // which setMoney then stores. This happens for both menu
                                        // choices, in mode 0 only.
                                        gold += score / 10;
                                        setMoney(gold);
                                    } else if (highlightIndex == 2) {
                                        returnToMenu();
                                        gold += score / 10;
                                        setMoney(gold);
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
                            if (challengeChoice == 0) {
                                switch (inputCode) {
                                    case -7:
                                        if (highlightIndex == 1) {
                                            // 清除当前关之后的解锁记录
                                            byte[] allowLevel = getLevelIndex();
                                            for (int i = levelIndex + 1; i < allowLevel.length; i++) {
                                                allowLevel[i] = 0;
                                            }
                                            setLevelIndex(allowLevel);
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
                            } else if (challengeChoice == 1) {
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
                    // Title screen: a key releases the title images, starts menu music and opens
                    // the main list.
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
                        // modeCursor wraps over 0..4, and findUnlockedMode then adjusts it. Its second
                        // argument is 1 when moving up and 0 when moving down.
                        modeCursor = modeCursor > 0 ? modeCursor - 1 : 4;
                        modeCursor = findUnlockedMode(modeCursor, 1);
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        modeCursor = modeCursor < 4 ? modeCursor + 1 : 0;
                        modeCursor = findUnlockedMode(modeCursor, 0);
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        setScreen(6);
                    } else if ((keyHeld[5] || keyHeld[11]) && unlockFlags[modeCursor] != 0) {
                        if (modeCursor != 4) {
                            // Rows 0 to 3 start stepTransition's exit, which leads to the sound
                            // choice; row 4 opens the shop.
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
                        soundToggleChoice = soundToggleChoice > 1 ? soundToggleChoice - 1 : 1;
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        soundToggleChoice = soundToggleChoice < 2 ? soundToggleChoice + 1 : 2;
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        setScreen(11);
                    } else if (keyHeld[5] || keyHeld[11]) {
                        // Mode 1 offers the start menu (31) once level 0 is marked unlocked;
                        // otherwise play begins at level 0 through screen 20. The level picker
                        // behind 31 is therefore never opened with all levels locked, which
                        // findUnlockedLevel needs.
                        if (modeCursor == 1) {
                            if (getLevelIndex()[0] == 1) {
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
                        soundMenuChoice = soundMenuChoice > 1 ? soundMenuChoice - 1 : 1;
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        soundMenuChoice = soundMenuChoice < 2 ? soundMenuChoice + 1 : 2;
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        // Back sets the scene directly, keeping the current images.
                        gameState = 12;
                        keyHeld[10] = false;
                    }
                    break;
                case 14: {
                    // Left and right switch tabs 0 to 3 and reload the entries from that tab's
                    // store.
                    if (keyHeld[4]) {
                        menuIdx = menuIdx > 0 ? menuIdx - 1 : 0;
                        keyHeld[4] = false;
                        loadRecordStore(rmsKeys[menuIdx]);
                    } else if (keyHeld[6]) {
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
                        // Row 1 buys the next mode (flag 2 for 8000, then flag 3 for 9999), row 2
                        // buys the first unowned style for 3000, and row 3 leaves. Money and flags
                        // are written back even when nothing was bought.
                        switch (shopCursor) {
                            case 1:
                                if (unlockFlags[2] == 0) {
                                    if (gold >= 8000) {
                                        gold -= 8000;
                                        unlockFlags[2] = 1;
                                        blinkCounter = 1;
                                    }
                                } else if (unlockFlags[3] == 0 && gold >= 9999) {
                                    gold -= 9999;
                                    unlockFlags[3] = 1;
                                    blinkCounter = 1;
                                }
                                setMoney(gold);
                                setModeAble(unlockFlags);
                                break;
                            case 2: {
                                // 购买第一个未购买的道具
                                for (int i = 1; i <= 3; i++) {
                                    if (purchased[i] == 0) {
                                        if (gold >= 3000) {
                                            gold -= 3000;
                                            purchased[i] = 1;
                                            blinkCounter = 1;
                                        }
                                        break;
                                    }
                                }
                                setMoney(gold);
                                setStyleAble(purchased);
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
                        shopCursor = shopCursor > 1 ? shopCursor - 1 : 1;
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        shopCursor = shopCursor < 3 ? shopCursor + 1 : 3;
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
                        // The select flags are cleared so the chosen action runs once.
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
                        // levelCursor wraps over 0..7, and findUnlockedLevel gets the step direction,
                        // -1 or 1.
                        levelCursor = levelCursor > 0 ? levelCursor - 1 : 7;
                        levelCursor = findUnlockedLevel(levelCursor, -1);
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        levelCursor = levelCursor < 7 ? levelCursor + 1 : 0;
                        levelCursor = findUnlockedLevel(levelCursor, 1);
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        setScreen(31);
                    } else if (keyHeld[5] || keyHeld[11]) {
                        // The picked level starts through the black screen 20.
                        levelIndex = levelCursor;
                        setScreen(20);
                    }
                    break;
                }
                case 30:  // 主题选择
                    if (keyHeld[2]) {
                        if (menuSelection != 2) {
                            keyHeld[2] = false;
                            break;
                        }
                        // selectedStyle wraps over 0..3 and findOwnedStyle then moves it onto an
                        // owned style.
                        selectedStyle = selectedStyle > 0 ? selectedStyle - 1 : 3;
                        selectedStyle = findOwnedStyle(selectedStyle, -1);
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        if (menuSelection != 2) {
                            keyHeld[8] = false;
                            break;
                        }
                        selectedStyle = selectedStyle < 3 ? selectedStyle + 1 : 0;
                        selectedStyle = findOwnedStyle(selectedStyle, 1);
                        keyHeld[8] = false;
                    }
                    // This check is not chained to the arrow checks, so back is also handled in a
                    // call that moved selectedStyle. On back, selectedStyle is saved through setStyleSelected.
                    if (keyHeld[10]) {
                        gameState = 17;
                        setStyleSelected((byte) selectedStyle);
                        keyHeld[10] = false;
                    }
                    break;
                case 31: {
                    if (keyHeld[2]) {
                        // With only two values, both directions toggle challengeChoice between 0 and
                        // 1.
                        challengeChoice = challengeChoice > 0 ? challengeChoice - 1 : 1;
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        challengeChoice = challengeChoice < 1 ? challengeChoice + 1 : 0;
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        setScreen(12);
                    } else if (keyHeld[5] || keyHeld[11]) {
                        if (challengeChoice == 0) {
                            levelIndex = 0;
                            setScreen(20);
                        } else {
                            setScreen(MODE_LIST);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    static final byte MENU_ITEMS = 14;
    
    boolean menuFlag = false;
   
    static int cellHeight2 = 18;
   
    boolean active = true;
  
    boolean running = true;
    
    int findOwnedStyle(int styleIndex, int direction) {
		// Style 0 is always returned, which ends the search. An unowned style steps on in the
		// given direction, -1 back and 1 forward, wrapping over 0..3. Example: from 2 going back
		// with 1 and 2 unowned gives 0; from 3 going forward with 3 unowned gives 0.
		if (styleIndex == 0) {
			return styleIndex;
		}
		if ((styleIndex == 1)) {
			if (this.purchased[1] != 0)
				return styleIndex;
			if (direction == -1) {			
				return findOwnedStyle((styleIndex == 0) ? 3 : styleIndex - 1, -1);
			} else if (direction == 1) {
				 return findOwnedStyle((styleIndex == 3) ? 0 : styleIndex + 1, 1);
			}
		}
		if ((styleIndex == 2)) {
			if (this.purchased[2] != 0)
				return styleIndex;
			if (direction == -1) {			
				return findOwnedStyle((styleIndex == 0) ? 3 : styleIndex - 1, -1);
			} else if (direction == 1) {
				 return findOwnedStyle((styleIndex == 3) ? 0 : styleIndex + 1, 1);
			}
		}
		if ((styleIndex == 3)) {
			if (this.purchased[3] != 0)
				return styleIndex;
			if (direction == -1) {			
				return findOwnedStyle((styleIndex == 0) ? 3 : styleIndex - 1, -1);
			} else if (direction == 1) {
				 return findOwnedStyle((styleIndex == 3) ? 0 : styleIndex + 1, 1);
			}
		}
		return styleIndex;
	}
   
    int findUnlockedMode(int modeIndex, int direction)
  {
    int result;
    
    // Direction 0 searches forward, wrapping 4 to 0; any other value searches back, wrapping 0 to
    // 4. The code only ever sets these flags to 1, and rows 0 and 1 start set, so the search ends.
    if(unlockFlags[modeIndex] != 0)
    {
      result = modeIndex;
    }
    else if(direction == 0)
    {
      int next;
      if(modeIndex < 4)
      {
        modeIndex++;
        next = modeIndex;
      }
      else
      {
        next = 0;
      }
      
      result = findUnlockedMode(next, 0);
    }
    else
    {
      int next;
      if(modeIndex > 0)
      {
        modeIndex--;
        next = modeIndex;
      }
      else
      {
        next = 4;
      }
      
      result = findUnlockedMode(next, 1);
    }
    return result;
  }
  
    int findUnlockedLevel(int level, int direction)
	  {
	    int result;
	    
	    // A flag value of 1 marks an unlocked level among the eight. At least one of them must be 1,
	    // otherwise the search never ends.
	    if(levelUnlocked[level] == 1)
	    {
	      result = level;
	    }
	    else if(direction == -1)
	    {
	      int next;
	      // Back steps wrap 0 to 7 and forward steps wrap 7 to 0.
	      if((level - 1) < 0)
	    	  next = 8 - 1;
	      else
	    	  next = level - 1;
	      result = findUnlockedLevel(next, -1);
	    }
	    else
	    {
	      int next;
	      if((level + 1) > 8 - 1)
	       next = 0;
	      else 
	    	  next = level + 1;
	     result = findUnlockedLevel(next, 1);
	    }
	    return result;
	  }
	  
    void selectTile()
    {
      // Game over ignores selection.
      if(screenState == 0)
      {
        return;
      }
      
      int scoreGain;
      // Only a cell holding a tile, with getCell 0 or more, can be chosen.
      if(board.getCell(cursorCol, cursorRow) >= 0)
      {
        // Choosing the selected cell again clears the selection; with nothing selected the cursor
        // cell becomes the first tile; otherwise the pair is tested with tryConnect.
        if((selectedX == cursorCol) && (selectedY == cursorRow))
        {
          selectedX = -1;
          selectedY = -1;
        }
        else if((selectedX < 0) || (selectedY < 0))
        {
          selectedX = cursorCol;
          selectedY = cursorRow;
        }
        else if((scoreGain = board.tryConnect(cursorCol, cursorRow, selectedX, selectedY, false)) > 0)
        {
          // A refill is still pending from the previous match (updateLogic runs it after 40
          // frames). It is flushed now so that selectedJewel and cursorJewel can be overwritten
          // safely for this match.
          if (((cursorJewel != null) || (selectedJewel != null)) && refillPending) {
	            refillSlots();
	            }

	            // A positive result from the test call means the pair connects; the later call
	            // with true gives the points scored. Jewels on the two cells are handled first: a
	            // passive one acts at once and joins the effects queue, two at most, and an
	            // animated one is held in pendingSlots for refillSlots.
	            int slotCount = 0;
	            pendingSlots = new AnimatedJewelry[2];
	            
	            // The cells array is indexed one lower than the cursor coordinates that getCell,
	            // tryConnect and setCell take.
	            if(board.cells[cursorCol - 1][cursorRow - 1].jewelry != null)
	            {
	              board.cells[cursorCol - 1][cursorRow - 1].jewelry.selected = true;
	              animFrames = 0;
	              if(board.cells[cursorCol - 1][cursorRow - 1].jewelry instanceof PassiveJewelry)
	              {
	                board.cells[cursorCol - 1][cursorRow - 1].jewelry.apply(this);
	                if(effects.size() < 2)
	                {
	                  effects.addElement(board.cells[cursorCol - 1][cursorRow - 1].jewelry);
	                }
	              }
	              else if(board.cells[cursorCol - 1][cursorRow - 1].jewelry instanceof AnimatedJewelry)
	              {
	                pendingSlots[slotCount++] = (AnimatedJewelry)board.cells[cursorCol - 1][cursorRow - 1].jewelry;
	              }
	            }
	            
	            if(board.cells[selectedX - 1][selectedY - 1].jewelry != null)
	            {
	              board.cells[selectedX - 1][selectedY - 1].jewelry.selected = true;
	              animFrames = 0;
	              if(board.cells[selectedX - 1][selectedY - 1].jewelry instanceof PassiveJewelry)
	              {
	                board.cells[selectedX - 1][selectedY - 1].jewelry.apply(this);
	              
	                if(effects.size() < 2)
	                {
	                  effects.addElement(board.cells[selectedX - 1][selectedY - 1].jewelry);
	                }
	              }
	              else if(board.cells[selectedX - 1][selectedY - 1].jewelry instanceof AnimatedJewelry)
	              {
	                pendingSlots[slotCount++] = (AnimatedJewelry)board.cells[selectedX - 1][selectedY - 1].jewelry;
	              }
	            }
	            
	            matchPoints = applyComboBonus(board.tryConnect(cursorCol, cursorRow, selectedX, selectedY, true));
	            maxComboStreak = (comboStreak > maxComboStreak) ? comboStreak : maxComboStreak;
	            bestMatchGain = (matchPoints > bestMatchGain) ? matchPoints : bestMatchGain;

	            // Modes 0, 1 and 3 add the points; mode 2 doubles them first and may tighten its
	            // time cap.
	            switch(gameMode)
	            {
	            case 0:
	            case 1:
	            case 3:
	              score += matchPoints;
	              break;
	            case 2:
	              matchPoints *= 2;
	              score += matchPoints;
	              // Each time the score passes ((25 - timeMax) + 1) * 200, the time cap drops by
	              // one: at cap 25 the threshold is 200, at 24 it is 400. The cap never drops
	              // below 5.
	              if((timeMax > 5) && (score >= ((levelTimeLimits[2][0] - timeMax) + 1) * 200))
	              {
	                timeMax--;
	              }
	              break;
	            }
	           explosionFrame = 0;
	          
	            // Pixel positions are cell index * 18 + origin + 1; for the cursor in column 3
	            // with origin -1 that is 2 * 18 - 1 + 1 = 36.
	            messageX = (cursorCol - 1) * cellWidth + boardOffsetX + 1;
	            messageY = (cursorRow - 1) * cellHeight2 + boardOffsetY + 1;
	            messageFrame = 0;
	            
	            explosionX1 = (selectedX - 1) * cellWidth + boardOffsetX + 1;
	            explosionY1 = (selectedY - 1) * cellHeight2 + boardOffsetY + 1;
	            explosionX2 = (cursorCol - 1) * cellWidth + boardOffsetX + 1;
	            explosionY2 = (cursorRow - 1) * cellHeight2 + boardOffsetY + 1;
	                        // Purple effect positions sit one pixel up and left of the explosion
	                        // positions.
	                        selectedEffectX = explosionX1 - 1;
	            selectedEffectY = explosionY1 - 1;
	            cursorEffectX = explosionX2 - 1;
	            cursorEffectY = explosionY2 - 1;
	            boardDirty = true;
	            
	            selectedJewel = board.cells[selectedX - 1][selectedY - 1].jewelry;
	            cursorJewel = board.cells[cursorCol - 1][cursorRow - 1].jewelry;
	            
	            // A purple jewel's cell gets no explosion; -200 keeps it off screen.
	            if((cursorJewel instanceof PurpleJewelry))
	            {
	              explosionY2 = -200;
	              explosionX2 = -200;
	            }
	          
	            if((selectedJewel instanceof PurpleJewelry))
	            {
	              explosionY1 = -200;
	              explosionX1 = -200;
	            }

	                // Paints the matched state before the cells are cleared below.
	                repaint();
	                serviceRepaints();

	            int flag = 0;
	            if(screenState != MODE_DEMO)
	            {
	              playSound(matchSoundPlayer,2);
	            }
	            
	            // -1 empties both cells.
	            board.setCell(cursorCol, cursorRow, -1);
	            board.setCell(selectedX, selectedY, -1);
	            
	            // Hint coordinates are zero-based, so +1 compares them with the one-based cursor.
	            // The hint is dropped when either matched cell was part of it.
	            if(((cursorCol == (hintX1 + 1)) && (cursorRow == (hintY1 + 1))) || ((cursorCol == (hintX2 + 1)) && (cursorRow == (hintY2 + 1))) || ((selectedX == (hintX1 + 1)) && (selectedY == (hintY1 + 1))) || ((selectedX == (hintX2 + 1)) && (selectedY == (hintY2 + 1))))
	            {
	              hintX1 = -1;
	              hintY1 = -1;
	              hintX2 = -1;
	              hintY2 = -1;
	            }
	           
	            selectedX = -1;
	            selectedY = -1;
	            
	            board.clampCells();
	            
	            // Modes 1 and 3 earn 2 seconds per match and mode 2 refills to its cap; the check
	            // below keeps timeLeft at or under timeMax.
	            switch(gameMode)
	            {
	            case 1:
	            case 3:
	              timeLeft += 2;
	              break;
	            case 2:
	              timeLeft = timeMax;
	              break;
	            }
	            
	            if(timeLeft > timeMax)
	            {
	              timeLeft = timeMax;
	            }
	            
	            // When animFrames is above 0, gravity runs now; at 0, as set above when a cell
	            // held a jewel, updateLogic runs the refill later.
	            if(animFrames > 0)
	            {
	              board.applyGravity(levelIndex);
	            }
	            else
	            {
	              refillPending = true;
	            }
	            boardDirty = true;
	            
	            // When countTiles reports zero, modes 0, 1 and 3 go to state 6. Mode 2 returns
	            // without changing state.
	            if(board.countTiles() == 0)
	            {
	              switch(gameMode)
	              {
	              case 0:
	              case 1:
	              case 3:
	            	  screenState = 6;
	                break;
	              }
	              return;
	            }
	            
	            // With no pair left, the board is reshuffled until one exists; mode 1 loses 10
	            // seconds for it.
	            if(board.findConnectablePair() == 0)
	            {
	              do
	              {
	                board.shuffleCells();
	              } while(board.findConnectablePair() == 0);
	                
	              if(gameMode == 1)
	              {
	                timeLeft -= 10;
	              }
	              
	              board.applyGravity(levelIndex);
	              if(screenState != MODE_DEMO)
	              {
	                playSound(shuffleSoundPlayer,2);
	              }
	            }
	            
	            repaint();
	          
        }
        else
        {
        	  // A second tile that cannot connect clears the selection instead of becoming the new
        	  // first tile.
        	  selectedX = -1;
              selectedY = -1;
        }
        repaint();
      }
    }
    // Consecutive matches within two seconds double the gain each time; never in demo mode.
    int applyComboBonus(int baseScore)
    {
      long timestamp = System.currentTimeMillis();
      // Example: three matches worth 10 each, each within two seconds of the last, score 10, 20
      // and 40 as comboStreak goes 0, 1, 2. A gap over two seconds, or the demo, resets the streak
      // and scores the base.
      if((timestamp - lastComboTime > 2000L) || (screenState == MODE_DEMO))
      {
        lastComboTime = timestamp;
        comboStreak = 0;
      }
      else
      {
        lastComboTime = timestamp;
        comboStreak++;
        return baseScore * (1 << comboStreak);
      }
      return baseScore;
    }

    void setScreenState(int state)
    {
      try
      {
        // Work done on entering a state, before screenState changes: 0 (game over) records the
        // score by mode, 5 logs the clear, and 7 (quit menu) works out the shop notice.
        switch(state)
        {
        case 0:
          System.out.println("GameOver");
          keysEnabled = true;
          switch(gameMode)
          {
          case 1:
          {
        	  // Mode 1 keeps the better of the stored best and score for this level; modes 2 and 3
        	  // add score to money.
        	  newHighScore = false;
        	  int[] scores = getLevelScore();
        	  if(scores[levelIndex] < score)
        	  {
        		  scores[levelIndex] = score;
        		  setLevelScore(scores);
        		  newHighScore = true;
        	  }
        	  break;
          }
          case 2:
            setMoney(getMoney() + score);
            break;
          case 3:
            setMoney(getMoney() + score);
            break;
          }
          break;
        case 5:
          keysEnabled = true;
          System.out.println("TongGuan");
          break;
        case 7:
          switch(gameMode)
          {
          case 0:
            gold = getMoney();
            // Mode 0 checks the gold the player would hold after the 10% award that the quit menu
            // pays.
            shopAffordable = canAfford(gold + score / 10);
            break;
          case 1:
            shopAffordable = canAfford(gold);
            break;
          }
          break;
        }
        screenState  = state;
      }
      catch(Exception ex)
      {
        System.out.println("setGameState error " + ex);
      }
    }

    public void tickScene()
{
  if(gameState == SCENE_GAME)
  {
    updateCurrentState();
  }
  else
  {
    switch(gameState)
    {
    case 5:
      // The old value is tested and the incremented one kept, so animTick runs 0 to 60 and drops
      // to 0 after 60.
      animTick = (animTick++ >= 60) ? 0 : animTick;
      break;
    case 6:
    {
    	updateListMenu();
    	demoCounter++;
    	System.out.println("goDemoCounter = " + demoCounter);
    	// After 300 idle ticks the demo loads its images and starts in MODE_DEMO through the
    	// game scene.
    	if(demoCounter>=300)
    	{
    		overlayImage = loadImage("/res/1.bin");
        	bottomImage = loadImage("/res/2.bin");
        	demoStarted = true;
        	
        	demoCounter = 0;
    		initMainCanvas(true);
    		screenState = MODE_DEMO;
    		gameState = 28;
    		demoSlidePhase = 0;           
    		overlayOffset = 0;            
    		bottomOffset = 55;
    		
    	}
      break;
    }
    case 8:
    {
      updateHelp();
      break;
    }
    case 11:
      stepTransition();
      break;
    case 14:
    case 15:
    case 17:
      // Wraps 999 to 0.
      animTick = (++animTick >= 1000) ? 0 : animTick;
      break;
    case 18:
      onIdle();
      break;
    case 20:
      // The switch to the game scene waits until animTick has passed 1.
      if(animTick++ > 1)
      {
        initMainCanvas(soundToggleChoice == 1);
        gameState = 28;
      }
      break;
    }
  }
}
    // Moves the cursor towards the two cells of the next available match and selects them.
    void autoPlayStep()
  {
    // autoPlayPhase 0 finds a move, 1 walks the cursor to the first cell and selects it, and 2 walks
    // to the second cell and connects them. The cursor moves one step per call, columns before
    // rows.
    switch(autoPlayPhase)
    {
    case 0:
      int pair = board.findConnectablePair();
      if(pair > 0)
      {
        // findConnectablePair packs two cells into one int as first * 1000 + second, each cell being row *
        // boardRows + col counted from zero; the +1 turns them into cursor coordinates. With
        // boardRows 10, a result of 23045 gives the first cell at column 4, row 3 and the second
        // at column 6, row 5. A result of 0 or less leaves the previous targets in place.
        autoFirstCol = (pair / 1000 % boardRows + 1);
        autoFirstRow = (pair / 1000 / boardRows + 1);
        autoSecondCol = (pair % 1000 % boardRows + 1);
        autoSecondRow = (pair % 1000 / boardRows + 1);
      }
      autoPlayPhase = 1;
      break;
    case 1:
      if(cursorCol < autoFirstCol)
      {
        cursorCol++;
      }
      else if(cursorCol > autoFirstCol)
      {
        cursorCol--;
      }
      else if(cursorRow < autoFirstRow)
      {
        cursorRow++;
      }
      else if(cursorRow > autoFirstRow)
      {
        cursorRow--;
      }
      else
      {
        selectTile();
        autoPlayPhase = 2;
      }
      if(!fullBoardShown)
      {
        boardDirty = true;
      }
      break;
    case 2:
      if(cursorCol < autoSecondCol)
      {
        cursorCol++;
      }
      else if(cursorCol > autoSecondCol)
      {
        cursorCol--;
      }
      else if(cursorRow < autoSecondRow)
      {
        cursorRow++;
      }
      else if(cursorRow > autoSecondRow)
      {
        cursorRow--;
      }
      else
      {
        selectTile();
        // When ten or fewer tiles remain, the demo ends through state 12, which returns to the
        // menu from drawScreen.
        if(board.countTiles() <= 10)
        {
          screenState = 12;
        }
        autoPlayPhase = 0;
      }
      if(!fullBoardShown)
      {
        boardDirty = true;
      }
      break;
    }
  }
    
    void waitBeforeNextLevel()
    {
      // Once the clear's explosion ends, autoReturn is set on each paint. idleTicks counts only
      // then, and on the 81st counted tick the result screen (state 2) opens and nextLevel
      // prepares the next board.
      if(autoReturn && (idleTicks++ == 80))
      {
        idleTicks = 0;
        selectedX = -1;
        cursorCol = -1;
        screenState = 2;
        savedTimeLeft = timeLeft;
        nextLevel();
        // When nextLevel ended the run it has already set state 5, so nothing more runs here.
        if(lastLevelReached)
        {
          return;
        }
      }
            
      // Without other redraws, boardDirty is forced true every 16th call.
      if(!boardDirty && (redrawTicks++ >= 15))
      {
        boardDirty = true;
        redrawTicks = 0;
      }
    }
    void incrementFrames()
    {
      frameCount++;
    }
    void handleUnlockedInput()
    {
      boolean advanceFlag = false;
      if(inputCode == UP)
      {
        int newDir;
        // unlockedChoice is kept between 1 and 2. Codes 1 and 6 move it; -7 or 8 confirms.
        if(unlockedChoice > 1)
        {
        	unlockedChoice = newDir = (unlockedChoice - 1);
        }
        else
        {
        	unlockedChoice = newDir = 1;
        }
      }
      else if(inputCode == DOWN)
      {
        int newDir;
        if(unlockedChoice < 2)
        {
        	unlockedChoice = newDir = (unlockedChoice + 1);
        }
        else
        {
        	unlockedChoice = newDir = 2;
        }
      }
      else if((inputCode == -7) || (inputCode == FIRE))
      {
        // Confirming the first choice goes to name entry only when challengeChoice is 0.
        if(unlockedChoice == 1)
        {
          if(challengeChoice == 0)
          {
            screenState = 13;
            advanceFlag = true;
          }
        }
        else if(unlockedChoice == 2)
        {
          returnToMenu();
          advanceFlag = true;
        }
      }
      // Leaving this screen either way in mode 1 sets flag 4, which makes mode-select row 4, the
      // shop, available; canAfford also needs this flag.
      if(advanceFlag && (gameMode == 1))
      {
        unlockFlags[4] = 1;
        setModeAble(unlockFlags);
        int unused = 0;
      }
    }
    void updateLogic()
    {
      // A purple jewel from the latest match runs its own animation; any other blinks by toggling
      // selected on ticks where animFrames is odd.
      if((selectedJewel instanceof PurpleJewelry))
      {
        ((PurpleJewelry)selectedJewel).animating = true;
      }
      else if((selectedJewel != null) & ((animFrames & 1) != 0))
      {
        selectedJewel.selected = (!selectedJewel.selected);
      }
      
      if((cursorJewel instanceof PurpleJewelry))
      {
        ((PurpleJewelry)cursorJewel).animating = true;
      }
      else if((cursorJewel != null) & ((animFrames & 1) != 0))
      {
        cursorJewel.selected = (!cursorJewel.selected);
      }
      
      if(refillPending)
      {
        // The refill runs on the 41st tick after the match, when animFrames has counted 0 to 40.
        if(animFrames++ >= 40)
        {
          refillSlots();
          board.applyGravity(levelIndex);
          refillPending = false;
        }
      }
      if(!keysEnabled)
      {
        // keysEnabled is restored five seconds after the last action.
        if((System.currentTimeMillis() - freezeStartTime) / 1000L >= 5L)
        {
          keysEnabled = true;
          cursorBlinkTick = 0;
        }
      }
      if(!fullBoardShown)
      {
        revealAround();
        if((System.currentTimeMillis() - blackoutStartTime) / 1000L >= 5L)
        {
          fullBoardShown = true;
          revealAll();
        }
      }
      // Every 16th tick without another redraw, the board is redrawn and a shown hint blinks by
      // toggling its cells' visibility. The hint ends after six toggles, an even number, so both
      // cells finish visible.
      if(!boardDirty)
      {
        if(redrawTicks++ >= 15)
        {
          boardDirty = true;
          redrawTicks = 0;
          if(hintX1 != -1)
          {
            board.cells[hintX1][hintY1].visible = (!board.cells[hintX1][hintY1].visible);
            board.cells[hintX2][hintY2].visible = (!board.cells[hintX2][hintY2].visible);
            if(hintBlinkCount++ >= 5)
            {
              hintY2 = -1;
              hintY1 = -1;
              hintX2 = -1;
              hintX1 = -1;
              hintBlinkCount = 0;
            }
          }
        }
      }
      if(fullBoardShown)
      {
        // While a hint shows or a cell is hidden, a timer runs; after two seconds every cell is
        // revealed and the hint cleared, even if its blinking has not finished.
        if((hintX1 >= 0) || (hintX2 >= 0) || (hintY1 >= 0) || ((hintY2 >= 0) || (!isBoardRevealed())))
        {
          if(revealTimer == 0L)
          {
            revealTimer = System.currentTimeMillis();
          }
          else if(System.currentTimeMillis() - revealTimer >= 2000L)
          {
            revealAll();
            revealTimer = 0L;
            hintY2 = -1;
            hintY1 = -1;
            hintX2 = -1;
            hintX1 = -1;
          }
        }
      }
      switch(gameMode)
      {
      case 2:
        // In mode 2, every two seconds while countTiles is 14 or less, a yellow jewel with pair
        // count 20 is applied.
        if((System.currentTimeMillis() - bonusTime) / 1000L >= 2L)
        {
          bonusTime = System.currentTimeMillis();
          if(board.countTiles() <= 14)
          {
            YellowJewelry yellow = new YellowJewelry();
            yellow.setPairCount(20);
            yellow.apply(this);
          }
        }
        break;
      }
    }
    boolean isBoardRevealed()
    {
      // Checks the inner cells only.
      for(int rowIdx = 1; rowIdx < boardRows - 1; rowIdx++)
      {
        for(int colIdx = 1; colIdx < boardCols - 1; colIdx++)
        {
          if(!board.cells[rowIdx][colIdx].visible)
          {
            return false;
          }
        }
      }
      return true;
    }
    
    long bonusTime = 0L;
    
    void handleGameOverInput()
    {
      // Modes 0, 2 and 3, and mode 1 with challengeChoice 0, share a two-choice menu: 1 goes to
      // name entry (state 13), 2 returns to the menu. Mode 1 with a picked level offers -7 back to
      // the level list and -6 to replay the level.
      switch(gameMode)
      {
      case 0:
      case 2:
      case 3:
        if(inputCode == UP)
        {
          int newCursor;
          if(gameOverChoice > 1)
          {
            gameOverChoice = newCursor = gameOverChoice - 1;
          }
          else
          {
            gameOverChoice = newCursor = 1;
          }
        }
        else if(inputCode == DOWN)
        {
          int newCursor;
          if(gameOverChoice < 2)
          {
            gameOverChoice = newCursor = gameOverChoice + 1;
          }
          else
          {
            gameOverChoice = newCursor = 2;
          }
        }
        else if((inputCode == -7) || (inputCode == FIRE))
        {
          if(gameOverChoice == 1)
          {
        	screenState = 13;  
        	if(challengeChoice == 0)
            {
              byte[] allowLevel = getLevelIndex();
              for(int i = levelIndex + 1; i < allowLevel.length; i++)
              {
                allowLevel[i] = 0;
              }
            }
          }
          else if(gameOverChoice == 2)
          {
            returnToMenu();
          }
        }
        break;
      case 1:
      {
        if(challengeChoice == 0)
        {
          int newCursor;
          if(inputCode == UP)
          {
            if(gameOverChoice > 1)
            {
              gameOverChoice = newCursor = gameOverChoice - 1;
            }
            else
            {
              gameOverChoice = newCursor = 1;
            }
          }
          else if(inputCode == DOWN)
          {
            if(gameOverChoice < 2)
            {
              gameOverChoice = newCursor = gameOverChoice + 1;
            }
            else
            {
              gameOverChoice = newCursor = 2;
            }
          }
          else if((inputCode == -7) || (inputCode == FIRE))
          {
            if(gameOverChoice == 1)
            {
              screenState = 13;
              if(challengeChoice == 0)
              {
                byte[] allowLevel = getLevelIndex();
                for(int i = levelIndex + 1; i < allowLevel.length; i++)
                {
                  allowLevel[i] = 0;
                }
              }
            }
            else if(gameOverChoice == 2)
            {
              returnToMenu();
            }
          }
        }
        else
        {
          if(inputCode == -7)
          {
            releaseResources();
            resetListMenu();
            setScreen(MODE_LIST);
          }
          else if(inputCode == -6)
          {

            resetLevel();
          }
        }
        break;
      }
      }
    }
    
    void resetLevel()
    {
      // step records progress for the log if an exception stops the reset.
      int step = 0;
      try
      {
        comboStreak = 0;
        freezeStartTime = 0L;
        step = 1;
        
        // Unlike nextLevel, the item slots are emptied as well.
        if(activeSlots != null)
        {
          for(int i = 0; i < activeSlots.length; i++)
          {
            activeSlots[i] = null;
          }
        }
        
        if(pendingSlots != null)
        {
          for(int i = 0; i < pendingSlots.length; i++)
          {
           pendingSlots[i] = null;
          }
        }
        
        step = 2;
        boardOffsetX = baseOffsetX;
        boardOffsetY = baseOffsetY;
        FlowBoard.levels = gemTypes;
        step = 3;
        switch(gameMode)
        {
        case 0:
        	timeMax = levelTimeLimits[0][0];
          break;
        case 1:
        	timeMax = levelTimeLimits[1][levelIndex];
          break;
        case 2:
        	timeMax = levelTimeLimits[2][0];
          break;
        case 3:
        	timeMax = timeMax;
          break;
        }
        step = 4;
                explosionX1 = -100;
                explosionY1 = -100;
                explosionX2 = -100;
                explosionY2 = -100;
 
          cursorCol = 2;
          cursorRow=2;
          
          selectedX = -1;
          selectedY = -1;
        
          messageFrame = 300;
          explosionFrame = 300;

        board.initGrid(boardRows, boardCols);
        step = 5;
        switch(gameMode)
        {
        case 3:
        	timeLeft = timeLeft;
          break;
        }
        step = 6;
        // Mode 2 starts without random jewels.
        if(gameMode != 2)
        {
          placeRandomJewelries();
        }
        step = 7;
        fullBoardShown = true;
        revealAll();
        step = 8;
        // Play resumes at once in state 1, without the deal animation.
        screenState = 1;
        frameCount = 0;
        maxComboStreak = 0;
        bestMatchGain = 0;
        totalPausedTime = 0L;
        pauseStartTime = 0L;
        frameCount = 0;
        blinkCount = 0;
        slotPrize = 0;
        savedTimeLeft = 0;
        switch(gameMode)
        {
        case 1:
        {
        	score = 0;
            timeLeft = timeMax;
        	
          break;
        }
        }
      }
      catch(Exception ex)
      {
        System.out.println("ex = " + ex + " debug = " + step);
      }
      System.out.println("3333333333333333333333333333");
    }
  
    void checkDealFinished()
    {
      boolean allFilled = true;
      
      // dealtTiles covers only the interior, (boardRows - 2) by (boardCols - 2), and a negative entry is
      // empty. The screen is left once every cell is filled or on any key.
      for(int rowIdx = 0; rowIdx < boardRows - 2; rowIdx++)
      {
        for(int colIdx = 0; colIdx < boardCols - 2; colIdx++)
        {
          if(dealtTiles[rowIdx][colIdx] < 0)
          {
            allFilled = false;
          }
        }
      }
      
      // dealDirty is set again every 11th call.
      if(dealRedrawTicks++ == 10)
      {
        dealDirty = true;
        dealRedrawTicks = 0;
      }
      if(allFilled || (inputCode != 0))
      {
        screenState = 1;
        // startTime marks the start of play; commandAction measures the run from it.
        startTime = System.currentTimeMillis();
        maxComboStreak = 0;
        bestMatchGain = 0;
      }
    }
    void handlePauseInput()
    {
      if(inputCode == FIRE)
      {
        // Pressing code 8 adds the time since pauseStartTime to the total in totalPausedTime.
        totalPausedTime += System.currentTimeMillis() - pauseStartTime;
        screenState = 1;
      }
    }

    int aiTimer;

    void returnToMenu() {
        try {
            // Frees game images and stops the timer first, then starts menu music unless the demo
            // was running, resets the list and opens it.
            releaseResources();
            loadMenuMusic();
            resetListMenu();
            setScreen(6);
        } catch (Exception gameException) {
            System.out.println("returnToMenuCanvas error ex = " + gameException);
        }
    }

    void revealAll() {
        for (int i = 1; i < boardRows - 1; i++) {
            for (int j = 1; j < boardCols - 1; j++) {
                board.cells[i][j].visible = true;
            }
        }
    }

    void revealAround() {
        clearReveal();
        // Cursor columns and rows run 2 to 9, so the centre is 1 to 8 and the 3 by 3 block stays
        // inside the 10 by 10 array, reaching the border ring at most.
        int centerCol = cursorCol - 1;
        int centerRow = cursorRow - 1;
        for (int col = centerCol - 1; col <= centerCol + 1; col++) {
            for (int row = centerRow - 1; row <= centerRow + 1; row++) {
                board.cells[col][row].visible = true;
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

    public void hideNotify() {
        // When the canvas is hidden, play pauses (state 3) and the demo parks in the black state
        // 11 with music stopped; outside the game scene music stops.
        if (gameState == 28) {
            if (screenState == 1) {
                screenState = 3;
            } else if (screenState == MODE_DEMO) {
                screenState = 11;
                stopMusic();
            }
        } else {
            stopMusic();
        }
    }

    public void showNotify() {
        // Only the demo resumes by itself; a paused game waits for FIRE in handlePauseInput. Music
        // restarts only while canResume is set.
        if (gameState == 28) {
            if (screenState == 11) {
                screenState = MODE_DEMO;

                if (canResume) {
                    playMusic();
                }
            }
        } else if (canResume) {
            playMusic();
        }
    }

    public void paint(Graphics g) {
        // The game scene draws by screenState; every other scene draws by gameState and then has
        // its key flags cleared.
        if (gameState == 28) {
            drawScreen(g);
        } else {
            switch (gameState) {
                case 0:
                    drawInitLoading(g);
                    break;
                case 1:
                    // Scene 1 keeps asking for repaints while showing black.
                    repaint();
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    break;
                case 2:
                    // Scene 2 waits 11 paints before moving to scene 1.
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
                    drawHelp(g);
                    break;
                case 11:
                    drawModeSelect(g);
                    break;
                case 12:
                    drawSoundToggle(g);
                    break;
                case 13:
                    drawSoundMenu(g);
                    break;
                case 14:
                    drawHighScores(g);
                    break;
                case 15:
                    drawShopMenu(g);
                    break;
                case 16:
                    drawCredits(g);
                    break;
                case 17:
                    drawSettingsMenu(g);
                    break;
                case 18:
                    drawLoading(g);
                    break;
                case 19:
                    drawSplash(g);
                    break;
                case 20:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    break;
                case 29:
                    drawLevelSelect(g);
                    break;
                case 30:
                    drawStyleMenu(g);
                    break;
                case 31:
                    drawStartMenu(g);
                    break;
                default:
                    break;
            }

            resetKeyStates();
        }
    }

    void drawStyleMenu(Graphics aGraphics) {
        // This value is added to every x coordinate, shifting the panel 20
        // pixels right.
        int xOffset = 20;
        aGraphics.setColor(0, 0, 0);
        aGraphics.fillRect(0, 0, SCREEN_W, SCREEN_H);

        // Four style frames 30 px apart; the overlay marks selectedStyle.
        for (int i = 0; i < 4; i++) {
            aGraphics.drawRegion(images[2], i * 22, 0, 22, 22, Sprite.TRANS_NONE, 30 + xOffset, 30 + i * 30, Graphics.TOP | Graphics.LEFT);
            if (i == selectedStyle) {
                aGraphics.drawImage(images[3], 29 + xOffset, 25 + i * 30, Graphics.TOP | Graphics.LEFT);
            }
        }

        // animTick runs 0 to 639 and animTick / 40 picks one of 16 frames 16 px apart, so animTick
        // 85 shows frame 2 at x 32. Style 0 always animates.
        animTick = ++animTick % 640;
        aGraphics.drawRegion(images[5], animTick / 40 * 16, 0, 16, 16, Sprite.TRANS_NONE, 35 + xOffset, 31, Graphics.TOP | Graphics.LEFT);

        // Locked styles show a still frame and their price, unlocked ones animate
        if (purchased[1] == 0) {
            aGraphics.drawRegion(images[6], 0, 0, 16, 16, Sprite.TRANS_NONE, 35 + xOffset, 61, Graphics.TOP | Graphics.LEFT);
            Utils.drawNumber(aGraphics, images[9], 90 + xOffset, 65, 8, 8, stylePrices[0], 1);
        } else {
            aGraphics.drawRegion(images[6], animTick / 40 * 16, 0, 16, 16, Sprite.TRANS_NONE, 35 + xOffset, 61, Graphics.TOP | Graphics.LEFT);
        }

        if (purchased[2] == 0) {
            aGraphics.drawRegion(images[7], 0, 0, 16, 16, Sprite.TRANS_NONE, 35 + xOffset, 91, Graphics.TOP | Graphics.LEFT);
            Utils.drawNumber(aGraphics, images[9], 90 + xOffset, 95, 8, 8, stylePrices[1], 1);
        } else {
            aGraphics.drawRegion(images[7], animTick / 40 * 16, 0, 16, 16, Sprite.TRANS_NONE, 35 + xOffset, 91, Graphics.TOP | Graphics.LEFT);
        }

        if (purchased[3] == 0) {
            aGraphics.drawRegion(images[8], 0, 0, 16, 16, Sprite.TRANS_NONE, 35 + xOffset, 121, Graphics.TOP | Graphics.LEFT);
            Utils.drawNumber(aGraphics, images[9], 90 + xOffset, 125, 8, 8, stylePrices[2], 1);
        } else {
            aGraphics.drawRegion(images[8], animTick / 40 * 16, 0, 16, 16, Sprite.TRANS_NONE, 35 + xOffset, 121, Graphics.TOP | Graphics.LEFT);
        }

        // The note shows while any entry of purchased is 0.
        boolean lLocked = false;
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
                drawGameOver(g);
                break;
            case 1:
            case 6:
                paintGame(g);
                break;
            case 2:
                drawResultScreen(g);
                break;
            case 3:
                drawPauseScreen(g);
                break;
            case 4:
                drawDealScreen(g);
                break;
            case 5:
                drawUnlocked(g);
                break;
            case 7:
                drawQuitMenu(g);
                break;
            case 9:
                paintGame(g);
                // Demo: the game is drawn under the two overlay images, and black fills any strip
                // they uncover.
                g.drawImage(overlayImage, 0, overlayOffset, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bottomImage, 0, bottomOffset, Graphics.TOP | Graphics.LEFT);

                if (overlayOffset > 0) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, overlayOffset);
                }

                if (bottomOffset < 38) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, bottomOffset + 170, 176, SCREEN_H);
                }

                // Seven RGB triples, read three values at a time; hintColorIndex steps 0 to 6
                // every fourth paint.
                int[] lColors = new int[]{72, 73, 72, 101, 101, 101, 169, 169, 169, 255, 255, 255, 169, 169, 169, 101, 101, 101, 72, 73, 72};
                // Step the pulsing hint colour every few frames
                if (hintColorTicks++ > 2) {
                    hintColorTicks = 0;
                    hintColorIndex = (hintColorIndex >= 6) ? 0 : (hintColorIndex + 1);
                }
                g.setColor(lColors[hintColorIndex * 3], lColors[hintColorIndex * 3 + 1], lColors[hintColorIndex * 3 + 2]);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("Bấm * để kết thúc", 115, 190, 20);
                break;
            case 11:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                break;
            case 12:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                // State 12 leaves to the menu from paint; the demo uses it to finish.
                returnToMenu();
                break;
            case 13:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                // State 13 opens the name TextBox; once it is current, the canvas is no longer on
                // screen.
                showNameInput();
                break;
            default:
                break;
        }
    }

    void drawQuitMenu(Graphics g) {
        switch (gameMode) {
            case 0:
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_W, SCREEN_H);

                // Only entries 1 and 2 are drawn, so highlightIndex 1 or 2 is the lit one.
                int[] colors = new int[]{0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000};
                // Blink the selected entry
                if ((choiceBlinkTick & 0x14) == 0) {
                    colors[highlightIndex] = 0xffffff;
                }

                choiceBlinkTick = (choiceBlinkTick > 2000) ? 0 : choiceBlinkTick + 1;

                g.setColor(255, 255, 255);
                drawOutlinedText(g, "Lưu điểm", 0xffffff, colors[1], 62, 130, 20, labelFont2);
                drawOutlinedText(g, "Quay lại menu", 0xffffff, colors[2], 62, 160, 20, labelFont2);
                g.setColor(255, 255, 255);

                // The award line shows score / 10, the gold the first choice pays: a score of 1234
                // shows 123.
                if (score / 10 > 0) {
                    g.drawString("Gold Award:" + (score / 10), 53, 81, 20);
                    g.drawString("Hiện có vàng:" + gold, 53, 101, 20);
                    if (shopAffordable) {
                        g.drawString("Bạn có thể đi đến một cửa hàng ưa thích", 30, 31, 20);
                        g.drawString("Mua nhiều phong cách và các mẫu", 30, 51, 20);
                    }
                } else if (shopAffordable) {
                    g.drawString("Bạn có thể đi đến một cửa hàng ưa thích", 30, 51, 20);
                    g.drawString("Mua nhiều phong cách và các mẫu", 30, 71, 20);
                }

                g.setColor(255, 255, 255);
                g.drawString("Ok", 3, 192, 20);
                g.drawString("Huỷ", 150, 192, 20);
                break;

            case 1:
                if (challengeChoice == 0) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);

                    colors = new int[]{0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000};
                    if ((choiceBlinkTick & 0x14) == 0) {
                        colors[highlightIndex] = 0xffffff;
                    }

                    choiceBlinkTick = (choiceBlinkTick > 2000) ? 0 : choiceBlinkTick + 1;

                    g.setColor(255, 255, 255);
                    drawOutlinedText(g, "Lưu điểm", 0xffffff, colors[1], 62, 130, 20, labelFont2);
                    drawOutlinedText(g, "Quay lại menu", 0xffffff, colors[2], 62, 160, 20, labelFont2);
                    g.setColor(255, 255, 255);

                    if (shopAffordable) {
                        g.drawString("Bạn có thể đi đến một cửa hàng ưa thích", 30, 31, 20);
                        g.drawString("Mua nhiều phong cách và các mẫu", 30, 51, 20);
                    }

                    g.setColor(255, 255, 255);
                    g.drawString("Ok", 3, 192, 20);
                    g.drawString("Huỷ", 150, 192, 20);
                } else if (challengeChoice == 1) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(255, 255, 255);

                    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(f);

                    g.drawString("trở về menu chính?", (176 - f.stringWidth("trở về menu chính?")) / 2, 80, 20);
                    g.drawString("Có", 3, 193, 20);
                    g.drawString("Không", 161, 193, 20);
                }
                break;

            case 2:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_W, SCREEN_H);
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
                g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                colors = new int[]{0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000};

                if ((choiceBlinkTick & 0x14) == 0) {
                    colors[highlightIndex] = 0xffffff;
                }

                choiceBlinkTick = (choiceBlinkTick > 2000) ? 0 : choiceBlinkTick + 1;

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

    boolean canAfford(int money) {
        shopAffordable = false;

        byte[] modes = getModeAble();
        byte[] styles = getStyleAble();

        // Everything is already unlocked
        if (modes[2] == 1 && modes[3] == 1 && styles[1] == 1 && styles[2] == 1 && styles[3] == 1) {
            return false;
        }

        // A cost can only pass when mode 4 is unlocked. The smallest threshold is 3000, so any
        // cost from 3000 up returns true while a style is still locked: a price counts only while
        // its item (mode i + 2 for modePrices[i], style i + 1 for stylePrices[i]) is locked.
        // For example, 3500 fails 8000 and 9999 but passes
        // stylePrices[0].
        if (modes[4] == 1) {
            for (int i = 0; i < modePrices.length; i++) {
                if (modes[i + 2] == 0 && money >= modePrices[i]) {
                    return true;
                }
            }

            for (int i = 0; i < stylePrices.length; i++) {
                if (styles[i + 1] == 0 && money >= stylePrices[i]) {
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
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);

        int[] colors = new int[]{0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000};
        // Uses the same blink as the other menus, but the counter advances inside the test and is
        // never wrapped here. unlockedChoice must be within 0..4.
        if ((choiceBlinkTick++ & 0x14) == 0) {
            colors[unlockedChoice] = 0xffffff;
        }

        g.setColor(255, 255, 255);
        g.drawString("Xin chúc mừng, bạn mở ra!", 48, 40, 20);
        drawOutlinedText(g, "Lưu điểm", 0xffffff, colors[1], 62, 110, 20, labelFont2);
        drawOutlinedText(g, "Quay lại menu", 0xffffff, colors[2], 62, 130, 20, labelFont2);
    }

    void drawDealScreen(Graphics g) {
        drawDealAnimation(g);
    }

    int panelOffset = 37;

    // ==================== Hàm render chính ====================

    void drawResultScreen(Graphics gc) {
        drawHud(gc);
        drawActiveSlots(gc);

        gc.setFont(Font.getFont(0, 0, 8));
        // Each step slides one line in from x -50 at 3 px per frame, so a line aiming at x 8 lands
        // after 20 frames and the title at x 45 after 32; the next step then starts.
        switch (resultStep) {
            case 0:
                titleTargetX = 45;
                titleX = -50 + frameCount * 3;
                if (titleX >= titleTargetX) {
                    titleX = titleTargetX;
                    frameCount = 0;
                    timeX = -50 + frameCount;
                    // Mode 0 has no time line and goes from the title straight to the bonus step.
                    if (gameMode == 0) {
                        resultStep = 3;
                        frameCount = 0;
                        bonusX = -50 + frameCount * 3;
                    } else {
                        resultStep++;
                    }
                }
                break;
            case 1:
                timeTargetX = 8;
                timeX = -50 + frameCount * 3;
                if (timeX >= timeTargetX) {
                    timeX = timeTargetX;
                    frameCount = 0;
                    resultStep++;
                }
                break;
            case 2:
                // Counts the time left down one per frame to 0; savedTimeLeft keeps the value for
                // display.
                timeLeft--;
                if (timeLeft <= 0) {
                    timeLeft = 0;
                    frameCount = 0;
                    resultStep++;
                    bonusX = -50 + frameCount * 3;
                }
                break;
            case 3:
                bonusTargetX = 8;
                bonusX = -50 + frameCount * 3;
                if (bonusX >= bonusTargetX) {
                    bonusX = bonusTargetX;
                    frameCount = 0;
                    resultStep++;
                    baseX = -50 + frameCount * 3;
                }
                break;
            case 4:
                baseTargetX = 8;
                baseX = -50 + frameCount * 3;
                if (baseX >= baseTargetX) {
                    baseX = baseTargetX;
                    frameCount = 0;
                    resultStep++;
                    prizeX = -50 + frameCount * 3;
                }
                break;
            case 5:
                prizeTargetX = 8;
                prizeX = -50 + frameCount * 3;
                if (prizeX >= prizeTargetX) {
                    prizeX = prizeTargetX;
                    frameCount = 0;
                    resultStep++;
                }
                break;
            case 6:
                // Steps 6 to 8 blink slots 2, 1 and 0 in turn. A filled slot toggles for 21 calls,
                // because the check reads blinkCount before the increment. It then adds 50 to
                // slotPrize and is emptied. An empty slot passes on at once.
                if (activeSlots[2] == null) {
                    frameCount = 0;
                    resultStep++;
                    break;
                }
                activeSlots[2].selected = !activeSlots[2].selected;
                if (blinkCount++ >= 20) {
                    slotPrize += 50;
                    activeSlots[2] = null;
                    blinkCount = 0;
                    frameCount = 0;
                    resultStep++;
                }
                break;
            case 7:
                if (activeSlots[1] == null) {
                    frameCount = 0;
                    resultStep++;
                    break;
                }
                activeSlots[1].selected = !activeSlots[1].selected;
                if (blinkCount++ >= 20) {
                    slotPrize += 50;
                    activeSlots[1] = null;
                    blinkCount = 0;
                    frameCount = 0;
                    resultStep++;
                }
                break;
            case 8:
                if (activeSlots[0] == null) {
                    frameCount = 0;
                    resultStep++;
                    finalX = -50 + frameCount * 3;
                    break;
                }
                activeSlots[0].selected = !activeSlots[0].selected;
                if (blinkCount++ >= 20) {
                    slotPrize += 50;
                    activeSlots[0] = null;
                    blinkCount = 0;
                    frameCount = 0;
                    resultStep++;
                    finalX = -50 + frameCount * 3;
                }
                break;
            case 9:
                finalTargetX = 8;
                finalX = -50 + frameCount * 3;
                if (finalX >= finalTargetX) {
                    finalX = finalTargetX;
                    frameCount = 0;
                    resultStep++;
                }
                break;
        }

        // Labels sit 20 px right of their slide x, or 44 px with the indent, and values 102 px
        // right.
        int labelOffset = 20;
        int extraIndent = 24;
        switch (gameMode) {
            case 0:
                String text = "Xin chúc mừng, bạn đã thành công vượt qua rào cản!";
                drawShadowedText(gc, text, titleX, 47);
                if (resultStep >= 3) {
                    drawShadowedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 85);
                }
                if (resultStep >= 4) {
                    // The gift is 50 per bonus level counting from zero, so maxComboStreak 2 shows
                    // 150.
                    drawShadowedText(gc, "" + (maxComboStreak + 1) * 50 + "Điểm", bonusX + 102, 85);
                    drawShadowedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 105);
                }
                if (resultStep >= 5) {
                    drawShadowedText(gc, "" + score + "Điểm", baseX + 102, 105);
                    drawShadowedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 125);
                }
                if (resultStep >= 9) {
                    drawShadowedText(gc, "" + slotPrize + "Điểm", prizeX + 102, 125);
                    drawShadowedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 145);
                }
                if (resultStep >= 10) {
                    drawShadowedText(gc, "" + coinGain + "Điểm", finalX + 102, 145);
                    // The prompt blinks in 16-frame runs.
                    if ((frameCount & 16) == 0) {
                        drawShadowedText(gc, "Nhấn phím bất kỳ", 33, 180);
                    }
                }
                break;
            case 1:
                text = "Xin chúc mừng, bạn đã thành công vượt qua rào cản!";
                drawShadowedText(gc, text, titleX, 44);
                // Mode 1 uses the layout with the high-score notice only when a repeat clear beats
                // a stored best.
                if (newHighScore && !firstClear) {
                    if (resultStep >= 1) {
                        drawShadowedText(gc, "Thời gian:", timeX + labelOffset, 65);
                    }
                    if (resultStep >= 3) {
                        drawShadowedText(gc, "" + savedTimeLeft + "Điểm", timeX + 102, 65);
                        drawShadowedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 85);
                    }
                    if (resultStep >= 4) {
                        drawShadowedText(gc, "" + (maxComboStreak + 1) * 50 + "Điểm", bonusX + 102, 85);
                        drawShadowedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 105);
                    }
                    if (resultStep >= 5) {
                        drawShadowedText(gc, "" + score + "Điểm", baseX + 102, 105);
                        drawShadowedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 125);
                    }
                    if (resultStep >= 9) {
                        drawShadowedText(gc, "" + slotPrize + "Điểm", prizeX + 102, 125);
                        drawShadowedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 145);
                    }
                    if (resultStep >= 10) {
                        drawShadowedText(gc, "" + coinGain + "Điểm", finalX + 102, 145);
                        if ((frameCount & 16) == 0) {
                            gc.setColor(0xFF, 0xFF, 0);
                            gc.drawString("Xin chúc mừng làm mới điểm số cao nhất", 36, 165, 20);
                        }
                        gc.setColor(0xFF, 0xFF, 0xFF);
                        // Continue is hidden only when levelIndex is 7 or more and challengeChoice
                        // is 1. The right-hand label shows whenever challengeChoice is not 0.
                        if (levelIndex < 7 || challengeChoice != 1) {
                            gc.drawString("Tiếp tục", 3, 192, 20);
                        }
                        if (challengeChoice != 0) {
                            gc.drawString("Chọn tắt", 150, 192, 20);
                        }
                    }
                } else {
                    if (resultStep >= 1) {
                        drawShadowedText(gc, "Thời gian:", timeX + labelOffset, 80);
                    }
                    if (resultStep >= 3) {
                        drawShadowedText(gc, "" + savedTimeLeft + "Điểm", timeX + 102, 80);
                        drawShadowedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 100);
                    }
                    if (resultStep >= 4) {
                        drawShadowedText(gc, "" + (maxComboStreak + 1) * 50 + "Điểm", bonusX + 102, 100);
                        drawShadowedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 120);
                    }
                    if (resultStep >= 5) {
                        drawShadowedText(gc, "" + score + "Điểm", baseX + 102, 120);
                        drawShadowedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 140);
                    }
                    if (resultStep >= 9) {
                        drawShadowedText(gc, "" + slotPrize + "Điểm", prizeX + 102, 140);
                        drawShadowedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 160);
                    }
                    if (resultStep >= 10) {
                        drawShadowedText(gc, "" + coinGain + "Điểm", finalX + 102, 160);
                        gc.setColor(0xFF, 0xFF, 0xFF);
                        if (levelIndex < 7 || challengeChoice != 1) {
                            gc.drawString("Tiếp tục", 3, 192, 20);
                        }
                        if (challengeChoice != 0) {
                            gc.drawString("Chọn tắt", 150, 192, 20);
                        }
                    }
                }
                break;
            case 2:
                text = "Xin chúc mừng, bạn đã thành công vượt qua rào cản!";
                drawShadowedText(gc, text, titleX, 47);
                if (resultStep >= 1) {
                    drawShadowedText(gc, "Thời gian:", timeX + labelOffset, 80);
                }
                if (resultStep >= 3) {
                    drawShadowedText(gc, "" + savedTimeLeft + "Điểm", timeX + 102, 80);
                    drawShadowedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 100);
                }
                if (resultStep >= 4) {
                    drawShadowedText(gc, "" + (maxComboStreak + 1) * 50 + "Điểm", bonusX + 102, 100);
                    drawShadowedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 120);
                }
                if (resultStep >= 5) {
                    drawShadowedText(gc, "" + score + "Điểm", baseX + 102, 120);
                    drawShadowedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 140);
                }
                if (resultStep >= 9) {
                    drawShadowedText(gc, "" + slotPrize + "Điểm", prizeX + 102, 140);
                    drawShadowedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 160);
                }
                if (resultStep >= 10) {
                    drawShadowedText(gc, "" + coinGain + "Điểm", finalX + 102, 160);
                    if ((frameCount & 16) == 0) {
                        drawShadowedText(gc, "Nhấn phím bất kỳ", 33, 180);
                    }
                }
                break;
            case 3:
                text = "Xin chúc mừng, bạn đã thành công vượt qua rào cản!";
                drawShadowedText(gc, text, titleX, 44);
                if (resultStep >= 1) {
                    drawShadowedText(gc, "Thời gian:", timeX + labelOffset, 65);
                }
                if (resultStep >= 3) {
                    drawShadowedText(gc, "" + savedTimeLeft + "Điểm", timeX + 102, 65);
                    drawShadowedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 85);
                }
                if (resultStep >= 4) {
                    drawShadowedText(gc, "" + (maxComboStreak + 1) * 50 + "Điểm", bonusX + 102, 85);
                    drawShadowedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 105);
                }
                if (resultStep >= 5) {
                    drawShadowedText(gc, "" + score + "Điểm", baseX + 102, 105);
                    drawShadowedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 125);
                }
                if (resultStep >= 9) {
                    drawShadowedText(gc, "" + slotPrize + "Điểm", prizeX + 102, 125);
                    drawShadowedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 145);
                }
                if (resultStep >= 10) {
                    drawShadowedText(gc, "" + coinGain + "Điểm", finalX + 102, 145);
                    drawShadowedText(gc, "đổi thời gian:", finalX + labelOffset + extraIndent, 165);
                    // Adds the final bonus to timeLeft at 100 points per second, limited to
                    // timeMax. For example, timeLeft 5 with bonus 2350 gives 28.
                    int time = timeLeft + coinGain / 100;
                    int cappedTime = time > timeMax ? timeMax : time;
                    drawShadowedText(gc, "" + cappedTime + "Giây", finalX + 102, 165);
                    if ((frameCount & 16) == 0) {
                        drawShadowedText(gc, "Nhấn phím bất kỳ", 33, 190);
                    }
                }
        }
    }

    void drawShadowedText(Graphics gc, String text, int x, int y) {
        // A black copy one pixel down and right, then the text in white on top; the colour stays
        // white afterwards.
        gc.setColor(0);
        gc.drawString(text, x + 1, y + 1, 20);
        gc.setColor(0xFF, 0xFF, 0xFF);
        gc.drawString(text, x, y, 20);
    }

    void drawPauseScreen(Graphics gc) {
        gc.setColor(0);
        gc.fillRect(0, 0, SCREEN_W, SCREEN_H);
        gc.setColor(0xFF, 0xFF, 0xFF);
        // Anchor 0 is treated as TOP | LEFT. The image is centred 14 px above the middle.
        gc.drawImage(pauseImage, (176 - pauseImage.getWidth()) / 2, (208 - pauseImage.getHeight()) / 2 - 14, 0);
        drawScrollingHint(gc);
    }

    // Scrolls the hint from right to left and restarts once it has fully left the screen
    void drawScrollingHint(Graphics gc) {
        // The hint moves 1 px left per frame. When its x reaches minus its width it has fully left
        // and restarts at 176; the equality test works because the step is exactly 1.
        hintScrollX = (-Font.getDefaultFont().stringWidth("Nhấn 5 để tiếp tục") == hintScrollX ? 176 : hintScrollX - 1);
        drawOutlinedText(gc, "Nhấn 5 để tiếp tục", 0xFFFFFF, 0xAAAFF0, hintScrollX, 188, 20, Font.getDefaultFont());
    }

    /**
     * Call order sets the layering. The message and explosion go over the board, and the pair effects
     * are drawn last so they stay on top.
     */
    void paintGame(Graphics gc) {
        drawHud(gc);
        drawRisingText(gc, "" + matchPoints, messageX, messageY);
        drawExplosion(gc, explosionX1, explosionY1, explosionX2, explosionY2);
        drawSelectedJewels(gc);
        drawActiveSlots(gc);
        drawEffects(gc);
        drawPairEffects(gc);
    }

    private void drawPairEffects(Graphics gc) {
        // drawEffect returning 0 ends the effect and releases the reference.
        if (selectedJewel instanceof PurpleJewelry) {
            int result = ((PurpleJewelry) selectedJewel).drawEffect(gc, selectedEffectX, selectedEffectY);
            if (result == 0) {
                selectedJewel.selected = false;
                selectedJewel = null;
            }
        }
        if (cursorJewel instanceof PurpleJewelry) {
            int result = ((PurpleJewelry) cursorJewel).drawEffect(gc, cursorEffectX, cursorEffectY);
            if (result == 0) {
                cursorJewel.selected = false;
                cursorJewel = null;
            }
        }
    }

    void refillSlots() {
        // activeSlots stays packed from index 0, which this method relies on: it counts entries
        // and writes after them.
        int activeFilled = 0;
        for (int slot = 0; slot < activeSlots.length; slot++) {
            if (activeSlots[slot] != null) {
                activeFilled++;
            }
        }

        int pendingFilled = 0;
        // pendingSlots is created by selectTile before any refill can be pending.
        for (int slot = 0; slot < pendingSlots.length; slot++) {
            if (pendingSlots[slot] != null) {
                pendingFilled++;
            }
        }

        // gap is the free room: 3 minus filled and incoming. Example: two filled and two incoming
        // give -1, so the oldest slot is shifted out, [a0, a1] becomes [a1], and the incoming pair
        // goes to slots 1 and 2.
        int gap = activeSlots.length - activeFilled - pendingFilled;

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
            for (int i = 0; i < pendingFilled; i++) {
                activeSlots[activeFilled + gap + i] = pendingSlots[i];
            }
        } else {
            for (int i = 0; i < pendingFilled; i++) {
                activeSlots[activeFilled + i] = pendingSlots[i];
            }
        }

        // Both matched jewels are cleared from the board and their references dropped, so the next
        // move starts with no selection.
        if (cursorJewel != null) {
            board.clearMatching(cursorJewel);
        }
        if (selectedJewel != null) {
            board.clearMatching(selectedJewel);
        }
        cursorJewel = null;
        selectedJewel = null;
    }

    /**
     * slotPositions holds one x, y pair per slot, so activeSlots can have at most three entries.
     * spriteIndex is 1-based into a strip of 12-pixel sprites, so index 3 reads from x 24. Each
     * filled slot is marked highlighted on every draw.
     * The result screen (2) is the exception: it draws a slot only while the slot is highlighted,
     * so that its blinking shows.
     */
    void drawActiveSlots(Graphics gc) {
        for (int i = 0; i < activeSlots.length; i++) {
            if (activeSlots[i] != null) {
                if (screenState != 2)
                    activeSlots[i].selected = true;
                if (activeSlots[i].selected)
                    gc.drawRegion(jewelImage, (activeSlots[i].spriteIndex - 1) * 12, 0, 12, 12, 0, slotPositions[i * 2], slotPositions[i * 2 + 1], 20);
            }
        }
    }

    /**
     * Only selected pieces are drawn. cellX picks the horizontal position and cellY the vertical one.
     * The 3-pixel inset centres a 12-pixel sprite in an 18-pixel cell.
     */
    void drawSelectedJewels(Graphics gc) {
        for (int cellX = 0; cellX < boardRows; cellX++) {
            for (int cellY = 0; cellY < boardCols; cellY++) {
                if (board.cells[cellX][cellY].jewelry != null && board.cells[cellX][cellY].jewelry.selected) {
                    gc.drawRegion(jewelImage, (board.cells[cellX][cellY].jewelry.spriteIndex - 1) * 12, 0, 12, 12, 0, cellX * cellWidth + boardOffsetX + 3, cellY * cellHeight + boardOffsetY + 3, 0);
                }
            }
        }
    }

    /**
     * Plays frames 1 to 10 of the 32-pixel border strip at both points, one frame per call since
     * speed is 1. Nothing here resets explosionFrame, so once it reaches 11 every later call returns
     * early.
     */
    void drawExplosion(Graphics gc, int x1, int y1, int x2, int y2) {
        autoReturn = false;
        int speed = 1;
        if (explosionFrame++ % speed == 0) {
            if (explosionFrame / speed >= 11) {
                // autoReturn is cleared at the start of every call, so it is true only after a
                // call that found the animation over. The screen moves to state 6 only if
                // countTiles() returns 0.
                autoReturn = true;
                if (board.countTiles() == 0) {
                    screenState = 6;
                }
                return;
            }
            // Frame n is the 32 px region at x n * 32, drawn 6 px up and left of each point.
            gc.drawRegion(explosionImage, (explosionFrame / speed) * 32, 0, 32, 32, 0, x1 - 6, y1 - 6, 20);
            gc.drawRegion(explosionImage, (explosionFrame / speed) * 32, 0, 32, 32, 0, x2 - 6, y2 - 6, 20);
        }
    }

    void drawRisingText(Graphics gc, String text, int startX, int startY) {
        // System face, bold, large. The text rises 1 px per frame for 60 frames, alternating red
        // and yellow each frame.
        gc.setFont(Font.getFont(0, 1, 16));
        if (++messageFrame > 60) {
            return;
        }
        if ((messageFrame & 1) == 0) {
            gc.setColor(0xFF0000);
        } else {
            gc.setColor(0xF0F000);
        }
        gc.drawString(text, startX, startY - messageFrame, 20);
    }

	static final Font SMALL_FONT = Font.getFont(64, 0, 8);
	int rowCount = 10;
	int columnCount = 10;
	int tileTypeCount = 16;
	Image tileBackImage;
	Image groundImage;
	Image scoreDigitsImage;
	Image levelDigitsImage;
	Image timeBarImage;
	/**
	 * Off-screen image of the board, drawn at (bufferX, bufferY); drawBoard rebuilds it only when
	 * boardDirty is set.
	 */
	Image boardBuffer = null;
	Graphics boardGraphics = null;
	/**
	 * Full-screen off-screen image for the deal animation.
	 */
	Image dealBuffer = null;
	Graphics dealGraphics = null;
	/**
	 * Extra x per background strip copy, read from the second half of the array.
	 */
	final int[] groundOffsets = {1, 0};
	int stepCount = 0;
	int savedValue = -100;
	/**
	 * Screen position of boardBuffer; drawing into the buffer subtracts it from board pixel
	 * coordinates.
	 */
	int bufferX = 3;
	int bufferY = 37;
	int optionIndex = 1;
	static final byte ITEM_COUNT = 14;
	int subState;
	int releaseCount = 0;

	void drawGameOver(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		// gameOverChoice indexes this array, so it must stay within 0..4.
		int[] outlineColors = {11141120, 11141120, 11141120, 11141120, 11141120};
		// blink the outline of the selected option
		if ((menuBlink++ & 0x14) == 0) {
			outlineColors[gameOverChoice] = 16777215;
		}
		String[] modeNames = {"k.tra", "t.\u0111\u1ed9", "T.gian", "M.ph\u00ed"};
		// Mode 0 has no case, so its game over shows only the black fill.
		switch (gameMode) {
			case 1:
				if (challengeChoice == 0) {
					drawOutlinedString(graphics, "Th\u00e1ch th\u1ee9c kh\u00f4ng th\u00e0nh c\u00f4ng!", 16777215, outlineColors[0],
							(176 - Font.getDefaultFont().stringWidth("Th\u00e1ch th\u1ee9c kh\u00f4ng th\u00e0nh c\u00f4ng!")) / 2, 40, 20,
							Font.getDefaultFont());
					drawOutlinedString(graphics, "L\u01b0u \u0111i\u1ec3m", 16777215, outlineColors[1],
							(176 - SMALL_FONT.stringWidth("L\u01b0u \u0111i\u1ec3m")) / 2, 80, 20, SMALL_FONT);
					drawOutlinedString(graphics, "Quay l\u1ea1i menu", 16777215, outlineColors[2],
							(176 - SMALL_FONT.stringWidth("Quay l\u1ea1i menu")) / 2, 100, 20, SMALL_FONT);
					break;
				}
				drawOutlinedString(graphics, "Th\u00e1ch th\u1ee9c kh\u00f4ng th\u00e0nh c\u00f4ng!", 16777215, outlineColors[0],
						(176 - Font.getDefaultFont().stringWidth("Th\u00e1ch th\u1ee9c kh\u00f4ng th\u00e0nh c\u00f4ng!")) / 2, 40, 20,
						Font.getDefaultFont());
				graphics.setFont(Font.getFont(0, 0, 8));
				graphics.drawString("Ch\u1ecdn t\u1eaft", 3, 192, 20);
				graphics.drawString("Ti\u1ebfp t\u1ee5c", 150, 192, 20);
				break;
			case 2:
			case 3:
				// Modes 2 and 3 put their tab name from modeNames in front of the title.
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
		graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
		Utils.drawNumber(graphics, scoreDigitsImage, 84, 3, 8, 8, score, 1);
		// Level number at (39, 5) in 3 by 5 digits; time as hundreds, tens and units at x 132, 136
		// and 140, shown as 000 in mode 0.
		Utils.drawNumber(graphics, levelDigitsImage, 39, 5, 3, 5, levelIndex + 1, 1);
		if (gameMode == 0) {
			Utils.drawNumber(graphics, levelDigitsImage, 132, 5, 3, 5, 0, 3);
			Utils.drawNumber(graphics, levelDigitsImage, 136, 5, 3, 5, 0, 3);
			Utils.drawNumber(graphics, levelDigitsImage, 140, 5, 3, 5, 0, 3);
		} else {
			Utils.drawNumber(graphics, levelDigitsImage, 132, 5, 3, 5, timeLeft / 100, 3);
			Utils.drawNumber(graphics, levelDigitsImage, 136, 5, 3, 5, timeLeft / 10 % 10, 3);
			Utils.drawNumber(graphics, levelDigitsImage, 140, 5, 3, 5, timeLeft % 10, 3);
		}
	}

	void drawBackgroundScrolling(Graphics graphics) {
		int offsetX;
		int offsetY;
		// When drawing into the board buffer, the buffer's screen position is subtracted so the
		// background lines up with the screen.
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
					// With two offsets half is 1, so stripWidth is one image width, and 176 /
					// width + 2 copies cover the screen plus the part scrolled off. Anchor 36 is
					// BOTTOM | LEFT, so the strip sits on the bottom edge.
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
					// Moves one pixel per call.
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

	void drawBackground(Graphics graphics) {
		// Same drawing as drawBackgroundScrolling but without moving groundScroll, so drawing the
		// background twice in one frame scrolls it once.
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
		// On a dirty frame the screen background advances and the buffer gets a fresh background.
		// In the result state the buffer is left with only that background, so no tiles show
		// behind the result text.
		if (boardDirty) {
			boardDirty = false;
			drawBackgroundScrolling(graphics);
			drawBackground(boardGraphics);
			if (screenState == 2) {
				drawBackground(graphics);
				graphics.drawImage(boardBuffer, bufferX, bufferY, 20);
				return;
			}
			// redraw tiles and link lines into the board buffer
			for (int col = columnCount - 1; col >= 0; col--) {
				for (int row = 0; row < rowCount; row++) {
					int cell = board.getCell(col + 1, row + 1);
					// Values below pathBase * 100 are turned into (-cell) % 100 + pathBase before
					// the comparisons below.
					if (cell < board.pathBase * 100) {
						cell = -cell % 100 + board.pathBase;
					}
					if (cell >= 0 && cell < tileTypeCount && board.cells[col][row].visible) {
						// The tile back is drawn 4 px left of the cell and the face 1 px in, both
						// shifted by the buffer position.
						boardGraphics.drawImage(tileBackImage, col * cellWidth + boardOffsetX - 4 - bufferX,
								row * cellHeight + boardOffsetY - bufferY, 20);
						boardGraphics.drawRegion(tileImage, cell * 16, 0, 16, 16, 0, col * cellWidth + boardOffsetX + 1 - bufferX,
								row * cellHeight + boardOffsetY + 1 - bufferY, 0);
					}
					if (cell <= board.verticalLine) {
						boardGraphics.setColor(lineColor);
						if (cell == board.verticalLine) {
							// Segments are lineThickness wide and centred in the cell: the centre
							// x is col * 18 + origin + 8.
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
						// Each corner draws a half-segment to the cell's left or right edge and a
						// half-segment up or down, meeting at the centre.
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
		if (screenState != 2) {
			// While keys are frozen the cursor frame shows 4 of every 8 frames.
			if (!keysEnabled) {
				if ((cursorBlinkTick++ & 4) == 0) {
					graphics.setColor(cursorColor);
					graphics.drawRect((cursorCol - 1) * cellWidth - 1 + boardOffsetX, (cursorRow - 1) * cellHeight - 1 + boardOffsetY,
							cellWidth - 1, cellHeight - 1);
					graphics.drawRect((cursorCol - 1) * cellWidth + boardOffsetX, (cursorRow - 1) * cellHeight + boardOffsetY,
							cellWidth - 1, cellHeight - 1);
				}
			} else {
				graphics.setColor(cursorColor);
				// The cursor is two 17 px rectangles one pixel apart, forming a 2 px frame.
				graphics.drawRect((cursorCol - 1) * cellWidth - 1 + boardOffsetX, (cursorRow - 1) * cellHeight - 1 + boardOffsetY,
						cellWidth - 1, cellHeight - 1);
				graphics.drawRect((cursorCol - 1) * cellWidth + boardOffsetX, (cursorRow - 1) * cellHeight + boardOffsetY,
						cellWidth - 1, cellHeight - 1);
			}
			// With selectedX at -1 the selection frame lands at x -36, off screen.
			graphics.setColor(selectionColor);
			graphics.drawRect((selectedX - 1) * cellWidth + 1 + boardOffsetX, (selectedY - 1) * cellHeight + 1 + boardOffsetY,
					cellWidth - 3, cellHeight - 3);
			graphics.drawRect((selectedX - 1) * cellWidth + boardOffsetX, (selectedY - 1) * cellHeight + boardOffsetY,
					cellWidth - 3, cellHeight - 3);
		}
	}

	void drawDealAnimation(Graphics graphics) {
		// dealIndex walks the cells column by column. A cell with a negative value holds no tile
		// and is skipped, one per call, with nothing drawn on that call.
		int cell = board.getCell(dealIndex / rowCount + 1, dealIndex % rowCount + 1);
		if (flyNext) {
			if (cell < 0) {
				dealIndex++;
				return;
			}
			// the next tile starts from a random point and flies to its cell
			flyStartX = Math.abs(random.nextInt() % 200);
			flyStartY = Math.abs(random.nextInt() % 200);
			flyEndX = dealIndex / rowCount * cellWidth + boardOffsetX + 1;
			flyEndY = dealIndex % rowCount * cellHeight + boardOffsetY + 1;
			while (flyStartX == flyEndX) {
				flyStartX = Math.abs(random.nextInt() % 200);
			}
			while (flyStartY == flyEndY) {
				flyStartY = Math.abs(random.nextInt() % 200);
			}
		}
		if (dealDirty) {
			dealDirty = false;
			drawBackgroundScrolling(dealGraphics);
			drawDealtTiles(dealGraphics);
		}
		graphics.drawImage(dealBuffer, 0, 0, 20);
		drawFlyingTile(cell, flyStartX, flyStartY, flyEndX, flyEndY, graphics);
	}

	void drawDealtTiles(Graphics graphics) {
		for (int col = columnCount - 3; col >= 0; col--) {
			for (int row = 0; row < rowCount - 2; row++) {
				// A landed entry is positive, type + 1 after the sign flip, so value - 1 picks its
				// 16 px frame; the +1 in the positions skips the border ring.
				if (dealtTiles[col][row] >= 0) {
					graphics.drawImage(tileBackImage, (col + 1) * cellWidth + boardOffsetX - 4, (row + 1) * cellHeight + boardOffsetY, 20);
					graphics.drawRegion(tileImage, (dealtTiles[col][row] - 1) * 16, 0, 16, 16, 0, (col + 1) * cellWidth + boardOffsetX + 1,
							(row + 1) * cellHeight + boardOffsetY + 1, 0);
				}
			}
		}
	}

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
					// Landing flips the next dealtTiles entry positive and asks for a redraw of
					// the landed tiles.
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
	 * Drops image references so they can be collected and stops the tick timer. gameTask and timer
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
		explosionImage = null;
		jewelImage = null;
		pauseImage = null;
		tileImage = null;
		backgroundImage = null;
		tileBackImage = null;
		try {
			matchSoundPlayer = null;
			if (matchSoundStream != null) {
				matchSoundStream.close();
			}
			if (shuffleSoundStream != null) {
				shuffleSoundStream.close();
			}
		} catch (Exception e1) {}
		// initMainCanvas makes a new task and timer for the next game.
		gameTask.cancel();
		timer.cancel();
		releaseCount++;
	}

	Image loadImage(String path) {
		try {
			// The file starts with a 4-byte big-endian total length. The rest of the file fills
			// bytes 8 onward, and the first eight bytes are then taken from pngSignature.
			DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
			byte[] data = new byte[stream.readInt()];
			stream.readFully(data, 8, data.length - 8);
			stream.close();
			System.gc();
			// undo the scrambling of four bytes and restore the PNG signature
			int length = data.length;
			// Four bytes at index length / 4 are XORed with the length's bytes, high byte first:
			// for a length of 1000 (0x3E8), bytes 250 to 253 are XORed with 0x00, 0x00, 0x03 and
			// 0xE8.
			data[length >> 2] ^= length >>> 24;
			data[(length >> 2) + 1] ^= length >>> 16;
			data[(length >> 2) + 2] ^= length >>> 8;
			data[(length >> 2) + 3] ^= length;
			System.arraycopy(pngSignature, 0, data, 0, 8);
			return Image.createImage(data, 0, data.length);
		} catch (IOException e1) {
			System.out.println("create image error ex = " + e1);
			return null;
		}
	}

	void loadImages() {
		try {
			// Off-screen buffers for the board and the deal are made here; releaseResources drops
			// them.
			boardBuffer = Image.createImage(bufferWidth, bufferHeight);
			boardGraphics = boardBuffer.getGraphics();
			dealBuffer = Image.createImage(SCREEN_W, SCREEN_H);
			dealGraphics = dealBuffer.getGraphics();
			groundImage = loadImage("/res/img/1.bin");
			titleImage = loadImage("/res/title.bin");
			scoreDigitsImage = loadImage("/res/score.bin");
			levelDigitsImage = loadImage("/res/guan.bin");
			timeBarImage = loadImage("/res/timpPace.bin");
			explosionImage = loadImage("/res/bo.bin");
			jewelImage = loadImage("/res/jewelries.bin");
			pauseImage = loadImage("/res/img/pause.bin");
			bambooImage = loadImage("/res/zhu.bin");
			// Background by gameMode and tile set by the stored style, so gameMode must be set
			// before this runs.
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
			selectedStyle = getStyleSelected();
			switch (selectedStyle) {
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
		// A TextBox of at most 6 characters; constraint 0 is ANY.
		nameBox = new TextBox("vui l\u00f2ng nh\u1eadp t\u00ean", "", 6, 0);
		nameBox.addCommand(okCommand);
		nameBox.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(nameBox);
	}

    String name;
    boolean help_enabled = true;

    int cpuScore = 0;
    int byHumanScore = 0;
    int ignoreScoreBase = 0;
    static final byte LAST_STATE = 11;

    public void commandAction(Command command, Displayable displayable){
        System.out.println("level = " + levelIndex);
        // the name entry is handled only once
        if (this.accepting) {
            this.accepting = false;
        } else {
            return;
        }
        if (command == okCommand) {
            name = nameBox.getString();
            switch (gameMode) {
                case 0:
                    // Minutes of play, truncated: 185000 ms gives 3.
                    int t1 = (int) ((runEndTime - startTime) / 1000 / 60);
                    Utils.saveRecord(name, score, t1, 4, "rmsMode44");
                    break;
                case 1:
                    // Mode 1 saves the run total; mode 3 saves the number of levels reached.
                    Utils.saveRecord(name, accumulatedScore, 100, 1,"rmsMode11");
                    break;
                case 2:
                    int t2 = (int) ((runEndTime - startTime) / 1000 / 60);
                    Utils.saveRecord(name, score, t2, 2, "rmsMode22");
                    break;
                case 3:
                    int t3 = (int) ((runEndTime - startTime) / 1000 / 60);
                    Utils.saveRecord(name, levelIndex + 1, t3, 3, "rmsMode33");
                    break;
                default:
                    break;
            }
            returnToMenu();
            // Puts the canvas back on the display in place of the TextBox.
            Display.getDisplay(MyMIDlet.instance).setCurrent(instance);
        }
    }

    byte[] getModeAble() {
        byte[] modeAble = null;
        try {
            // Uses a local handle and returns null when the store cannot be read.
            RecordStore recordStore = RecordStore.openRecordStore("modeAble1", false);
            modeAble = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("get modeAble error! ex = " + e);
        }
        return modeAble;
    }

    void setModeAble(byte[] modeAble) {
        try {
            recordStore = RecordStore.openRecordStore("modeAble1", false);
            // Overwrites record 1, which initRecordStores created.
            recordStore.setRecord(1, modeAble, 0, modeAble.length);
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println("set modeAble error! ex = " + ex);
        }
    }

    void setLevelScore(int[] levelScore) {
        try {
            recordStore = RecordStore.openRecordStore("LEVEL_SCORE", false);
            ByteArrayOutputStream bytearrayOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(bytearrayOutput);
            // Each score is a 4-byte int, 32 bytes for eight levels.
            for (int i = 0; i < levelScore.length; i++) {
                dataOutput.writeInt(levelScore[i]);
            }
            byte[] data = bytearrayOutput.toByteArray();
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
            bytearrayOutput.close();
            dataOutput.close();
        } catch (Exception e) {
            System.out.println("setLevelScore error ex = " + e);
        }
    }

    int[] getLevelScore() {
        try {
            recordStore = RecordStore.openRecordStore("LEVEL_SCORE", false);
            byte[] data = recordStore.getRecord(1);
            ByteArrayInputStream bytearrayInput = new ByteArrayInputStream(data);
            DataInputStream datainput = new DataInputStream(bytearrayInput);
            // Reads exactly eight ints, matching what setLevelScore and initRecordStores write.
            int[] levelScore = new int[8];
            for (int i = 0; i < levelScore.length; i++) {
                levelScore[i] = datainput.readInt();
            }
            recordStore.closeRecordStore();
            datainput.close();
            bytearrayInput.close();
            return levelScore;
        } catch (Exception e) {
            System.out.println("getLevelScore error ex = " + e);
        }
        return null;
    }

    void setLevelIndex(byte[] levelIndex) {
        try {
            recordStore = RecordStore.openRecordStore("LEVEL_INDEX", false);
            // One byte per level, 1 meaning unlocked.
            recordStore.setRecord(1, levelIndex, 0, levelIndex.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("setLevelIndex error ex = " + e);
        }
    }

    byte[] getLevelIndex() {
        try {
            recordStore = RecordStore.openRecordStore("LEVEL_INDEX", false);
            byte[] levelIndex = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            return levelIndex;
        } catch (Exception e) {
            System.out.println("getLevelPassed error ex = " + e);
        }
        return null;
    }

    void setStyleSelected(byte styleSelected) {
        try {
            recordStore = RecordStore.openRecordStore("styleSelected", false);
            byte[] data = new byte[1];
            data[0] = styleSelected;
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("setStyleSelected error ex = " + e);
        }
    }

    byte getStyleSelected() {
        try {
            recordStore = RecordStore.openRecordStore("styleSelected", false);
            // First byte of record 1. 0 is returned when it cannot be read, which selects style 0.
            byte styleSelected = recordStore.getRecord(1)[0];
            recordStore.closeRecordStore();
            return styleSelected;
        } catch (Exception e) {
            System.out.println("getStyleSelected error ex = " + e);
        }
        return 0;
    }

    void setStyleAble(byte[] styleAble) {
        try {
            recordStore = RecordStore.openRecordStore("styleAble111", false);
            recordStore.setRecord(1, styleAble, 0, styleAble.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("setStyleAble error " + e);
        }
    }

    byte[] getStyleAble() {
        try {
            recordStore = RecordStore.openRecordStore("styleAble111", false);
            byte[] styleAble = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            return styleAble;
        } catch (Exception e) {
            System.out.println("setStyleAble error " + e);
        }
        return null;
    }

    void setMoney(int money) {
        try {
            System.out.println("set score = " + money);
            recordStore = RecordStore.openRecordStore("money", false);
            ByteArrayOutputStream bytearrayOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(bytearrayOutput);
            // Money is stored as one big-endian int in record 1.
            dataOutput.writeInt(money);
            byte[] data = bytearrayOutput.toByteArray();
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
            dataOutput.close();
            bytearrayOutput.close();
        } catch (Exception e) {
            System.out.println("set money error! ex = " + e);
        }
    }

    int getMoney() {
        try {
            recordStore = RecordStore.openRecordStore("money", false);
            byte[] data = recordStore.getRecord(1);
            ByteArrayInputStream bytearrayInput = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(bytearrayInput);
            int money = dataInput.readInt();
            dataInput.close();
            bytearrayInput.close();
            recordStore.closeRecordStore();
            return money;
        } catch (Exception e) {
            System.out.println("getScore error ex = " + e);
        }
        return 0;
    }
}

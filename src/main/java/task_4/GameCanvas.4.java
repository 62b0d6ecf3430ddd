package task_4;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
	
	int tempC;
	int tempB;
	int tempA;
	int tempD;
	
	static int gameMode = 0;		
	int difficulty = 1;
	int levelIndex;					//当前所处的关卡位置
	int finalX;
	int finalTargetX;
	int prizeX;
	int prizeTargetX;
	int baseX;
	int baseTargetX;
	int bonusX;
	int bonusTargetX;
	int bestScore = 0;
	int bestScore2 = 0;
	int bestTime = 0;

	long idleStartTime = 0;
	int idleTicks = 0;
	long lastComboTime = 0;
	int comboStreak = 0;
	int comboCount;
	boolean exitFlag = false;

	InputStream currentStream = null;
	InputStream pendingStream = null;

	int charCode = 0;
	int bonusBase = 0;
	int anim = 0;
	int moveCount = 0;
	int cursorStep;
	int cursorStepB;
	int blinkCount;
	int pageIndex;
	int pageCount;
	int fadeLevel = 0;
	int fadeStep = 0;
	int bottomOffset = 55;
	int introFrame = 0;
	int phaseTicks = 0;
	
	int backgroundSet = 0;
	Image introImageA, introImageB;
	
	static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	static final byte minSlot=   0;
	static final byte LEVEL_COUNT=   11;
	static final byte SCENE_TITLE=   12;
	static final byte LIST_ROWS=   11;
	
	static MyMIDlet midlet;
	
	int score;							//总分
	int timeLeft;                       //剩余时间
	int coinGain;					//本关得分
	int extraBonus;
	int pendingTime = 0;
	int accumulatedScore = 0;
	boolean newHighScore = false;
	boolean firstLevel = true;

	
	int tickCount;
	int chainTimer;
	int costCap;					//总时间
	int barWidth;
	int cellWidth2 = 18;			//小方块的宽度
	int cellHeight = 18;			//小方块的高度
	int baseOffsetX = -1;
	int baseOffsetY = 30;
	int boardCols = 10;
	int boardRows = 10;
	int phase;
	int cursorCol;
	int cursorRow;
	int selectedX;
	int selectedY;
	int hintX1;						//记录提示方块的坐标
	int dstRow;
	int hintX;
	int dstCol;
	int cursorX2;
	int lineThickness;
	int colorA;
	int colorB;
    int colorC;
    int colorD;
	int countA;
	int countB; 
	int bonusLevel;
	int cursorX;
	int cursorY;
	int countC;
	int hintCount;
	int challengeStep = 0;

	Random random = new Random();
	
	Player bgmPlayer;
	Player musicPlayer;
	Player musicPlayer2;
	
	int animTick2;
	int menuIndex = 1;

	int gemTypes = 16;
	
	static final byte MODE_SHOP=   7;
	
	boolean helpOn = true;
	int helpPage2 = 0;
	long startTime;
	long elapsedB;
	long elapsedA;
	long elapsedD;
	long elapsedE;
	
	int colCount;
	int[][] levelCosts = {							//各个关卡的时间（秒）
			{ 100 },
			{ 150, 150, 140, 130, 120, 110, 105, 100, 95, 90, 85 },	//按关卡取时间
			{ 25 },
			{ 300 }
	};

	Image[] digitImages = new Image[7];
	int[] digitPositions = { 100, 139, 109, 142, 116, 142, 125, 143, 106, 150, 113, 151, 121, 151 };

	GameTimerTask gameTask;
	Timer timer;
	Board board;
	Thread gameThread = null;

	boolean soundEnabled;
	boolean isRunning = false;
	int hintTimer = 0;
	int inputCode = 0;
	int animFrame = 0;
	int animDelay = 0;
	int speed = 2;
	int flashCount = 0;
	int flashX = 0;
	int animTimer = 0;
	int animFrames = 0;
	int cooldown = 1000;
	int animStartX = 1000;
	int animStartY = 1000;
	int dragX = -100;
	int dragY = -100;
	int animFromX = -100;
	int animFromY = -100;

	boolean gameFlag = false;
	boolean cursorFlashEnabled = true;
	boolean autoWrap = true;
	long lastActionTime = 0L;
	long endTime = 0L;
	Command okCommand = new Command("Ok", 2, 2);
	boolean dirty2 = true;
	int menuCursor = 0;

	int animX = 0;
	boolean fontFlag = true;
	int fontSize = 0;
	int fontStyle = 0;
	boolean dirty = false;
	boolean autoReturn = false;
	int hintScrollX = 176;

	int titleTick;
	long timestamp;
	RecordStore recordStore = null;
	boolean canResume = true;
	int score2 = 0;
	int counter = 0;
	boolean appActive = true;
	boolean soundOn = true;
	boolean accepting = true;

	static int frameCount;
	static GameCanvas instance;
	static int screenState = -1;
	static int originX;					//游戏区的X坐标
	static int originY;					//游戏区的Y坐标
	static int levelState = 0;
	static boolean gameOver = false;

	int[][] grid = null;
	byte[] comboBonus = { -20, -15, -10 };

	byte[] purchased = null;
	
	Image images[] = null;
	
	void loadHelpImages(String prefix, String suffix[]) {
		images = null;
		images = new Image[suffix.length];
		try {
			// The first failing image ends the loop, leaving it and later entries null.
			for (int i = 0; i < images.length; i++)
				images[i] = loadImage(prefix + suffix[i] + ".bin");
		} catch (Exception exception) {
			System.out.println("Load helpSystemImage error " + exception);
		}
	}
	    /**
	     * Draws the title screen; every effect is keyed to titleTick, so its rate sets how fast
	     * things blink.
	     */
	    void drawTitleScreen(Graphics g) {	
	    	final int jx = 0, jy = 0;			//图片显示位置的偏移
	    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
	    	g.drawImage(introImageA, jx, jy, Graphics.TOP | Graphics.LEFT);
	    	
	    	// The prompt image shows for 20 of every 60 ticks (remainders 40 to 59).
	    	if (titleTick % 60 >= 40) 				//提示图片的闪烁频率
	    		g.drawImage(introImageB, 46 + jx, 147+ jy, Graphics.TOP | Graphics.LEFT);
	    	
				// The digit images swap between normal and mirrored every 5 ticks. digitPositions
				// holds x,y pairs, so 7 images need 14 values.
				if (titleTick % 10 < 5) {
					for (int i = 0; i < digitImages.length; i++)
						g.drawImage(digitImages[i], digitPositions[i * 2], digitPositions[i * 2 + 1], Graphics.TOP | Graphics.LEFT);
				} else {
					for (int i = 0; i < digitImages.length; i++)
						dg.drawImage(digitImages[i], digitPositions[i * 2], digitPositions[i * 2 + 1],
								Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
				}
				int blinkColor = 11141120;
				// The text outline turns white on one tick in 15.
				if (titleTick % 15 == 0)
					blinkColor = 16777215;
				
				drawOutlinedText(g, "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3", 0xffffff, blinkColor, 15 + 40, 189, Graphics.TOP | Graphics.LEFT, titleFont);
	    }

	    void loadMenuMusic(){
			if (!demoStarted)
			try {
				if (canResume) {
					bgmPlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/res/soundnew/midi123.mid")), "audio/midi");
					// A loop count of -1 makes the MIDI repeat until stopped.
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
			if (images != null) {
					images[0] = null;
			}
			System.gc();
		}
	    
	    
	    void playMusic() {
			try {
				// Starts only when not already playing, so calling it again does not restart the
				// track.
				if (bgmPlayer.getState() != bgmPlayer.STARTED)
					bgmPlayer.start();
			} catch (Exception e) {
				System.out.println("Error in playMusic !");
			}
		}

	    int initCount = 0;
	    boolean demoStarted = false;
	    Runtime runtime = null;
	    int bonusSlot = 0;
		
	    /**
	     * The game thread starts before the record stores are set up, so the loop can run while
	     * they are still being seeded.
	     */
	    GameCanvas(MyMIDlet midlet) {
			instance = this;
			this.midlet = midlet;
			setScreen(19);
			this.setFullScreenMode(true);
			gameThread = new Thread(this);
			gameThread.start();
			runtime=Runtime.getRuntime();
			
			initRecordStores();
			// Must follow initRecordStores so that a first run finds the seeded style record.
			purchased = getStyleAble();
		}

		/*初始化记录系统*/
			void initRecordStores(){
					try {
//						modeAble1
						recordStore = RecordStore.openRecordStore("modeAble1", true);
						if (recordStore.getNumRecords() == 0) {
							byte xx[] = new byte[] { 1, 1, 0, 0, 0};
							recordStore.addRecord(xx, 0, xx.length);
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
							byte xx[] = new byte[] { 0};
							recordStore.addRecord(xx, 0, xx.length);
						}
						recordStore.closeRecordStore();
//						styleAble111
						recordStore = RecordStore.openRecordStore("styleAble111", true);
						if (recordStore.getNumRecords() == 0) {
							byte xx[] = new byte[] { 1, 0, 0,0 };
							recordStore.addRecord(xx, 0, xx.length);
						}
						recordStore.closeRecordStore();						
//						money
						try {
							recordStore = RecordStore.openRecordStore("money", true);
							if (recordStore.getNumRecords() == 0) {
								ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
								DataOutputStream dos2 = new DataOutputStream(baos2);
								dos2.writeInt(0);																	//第一次进入游戏的时候在存储系统中创建新的金钱数据信息
								byte[] xx = baos2.toByteArray();
								recordStore.addRecord(xx, 0, xx.length);
								recordStore.closeRecordStore();
								dos2.close();
								baos2.close();
							}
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
			// sleeps 18 ms. A frame over budget does not sleep. Frames run only while soundOn is
			// true.
			while (appActive) {
				if (soundOn) {
					long st = System.currentTimeMillis();
					handleInput();
					tickScene();
					this.repaint();
					// Forces the paint to finish inside the timed section, so the sleep accounts
					// for drawing time.
					this.serviceRepaints();
					long et = System.currentTimeMillis() - st;
					if (et < (50 -20))
						try {
							Thread.sleep((50-20) - et);
						} catch (InterruptedException e) {
							System.out.println("Sleep Error");
						}
				}
			}

			MyMIDlet.instance.destroyApp(true);  //退出游戏
		}

		void initMainCanvas(boolean soundEnable) {
			// debug counts the steps completed, so the printed value on an exception shows where
			// setup stopped.
			int debug = 0;
			try {
				System.out.println("init main canvas begin");
				gameMode = cursorX; //游戏模式
				debug++;
				loadImages();//图片装载
				accepting = true;
				debug++;
				// initProgram zeroes origin, colours and costCap, so the values set after it must
				// stay after it.
				initProgram();
				debug++;
				soundEnabled = soundEnable;
				cursorX2 = 0;
				cursorCol = 4;
				cursorRow = 4;
				selectedX = -1;
				selectedY = -1;
				hintX1 = -1;
				dstRow = -1;
				hintX = -1;
				dstCol = -1;
				originX = 2;
				originY = 2;
				lineThickness = 2;
				colorA = 0xff0000;
				colorB = 0xff0000;
				colorC = 0x00ff00;
				colorD = 0x00ff00;
				costCap = 100;
				barWidth = 47;
				debug++;
				gameTask = new GameTimerTask(this);
				timer = new Timer();				//创建定时器
				initCount++;
				phase = 130;
				setFullScreenMode(true);
				debug++;
				originX = baseOffsetX;//方块面板的边界坐标
				originY = baseOffsetY;
				debug++;
				switch (gameMode) {
				case 0:
					costCap = levelCosts[0][0];
					break;
				case 1:
					// levelIndex must be 0 to 10, the range of levelCosts[1].
					costCap = levelCosts[1][levelIndex];
					break;
				case 2:
					costCap = levelCosts[2][0];
					break;
				case 3:
					costCap = levelCosts[3][0];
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
			System.out.println("m_initProgram begin");
			frameCount = 0;
			blinkCount = 0;
			chainTimer = 0;
			moveCount = 0;
			hintCount = 0;
			tickCount = 0;
			soundEnabled = false;
			cursorX2 = 0;
			cursorCol = 0;
			cursorRow = 0;
			selectedX = -1;
			selectedY = -1;
			hintX1 = 0;	
			dstRow = 0;
			hintX = 0;
			dstCol = 0;
			originX = 0;
			originY = 0;
			lineThickness = 0;
			colorA = 0;
			score = 0;
			timeLeft = 0;					
			extraBonus = 0;
			costCap = 0;
			barWidth = 0;
			phase = 0;
			isRunning = false;
			hintTimer = 0;
			inputCode = 0;
			gameOver = false;
			levelState = 0;
			animFrame = 0;
			animDelay = 0;
			speed = 2;
			flashCount = 0;
			flashX = 0;
			animTimer = 0;
			animFrames = 0;
			cooldown = 1000;
			pendingTime = 0;
			animStartX = 1000;
			animStartY = 1000;
			dragX = -100;
			dragY = -100;
			animFromX = -100;
			animFromY = -100;
			gameFlag = false;
			cursorFlashEnabled = true;
			autoWrap = true;
			lastActionTime = 0L;
			endTime = 0L;
			dirty2 = true; 
			menuCursor = 0;
			helpOn = true;
			helpPage2 = 0;
			startTime = 0L;
			elapsedB = 0L;
			elapsedA = 0L;
			elapsedD = 0L;
			elapsedE = 0L;
			comboCount = 0;
			colCount = 0;
			countA = 0;
			countB = 0; 
			bonusLevel = 0;
			countC = 0;
			animX = 0;
			fontFlag = true;
			fontSize = 0;
			fontStyle = 0;
			dirty = false;
			animTick2 = 0;
			menuIndex = 1;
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
			tempD = 0;
			tempC = 0;
			tempB = 0;
			tempA = 0;
			difficulty = 1;
			bestScore2 = 0;
			bestTime = 0;
			idleStartTime = 0L;
			idleTicks = 0;	
			lastComboTime = 0L;
			comboStreak = 0;
			exitFlag = false;
			charCode = 0;
			bonusBase = 0;
			anim = 0;
			cursorStep = 0;
			cursorStepB = 0;
			pageIndex = 0;
			pageCount = 0;
			fadeLevel = 0;
			fadeStep = 0;
			bottomOffset = 90;
			introFrame = 0;
			phaseTicks = 0;		
			backgroundSet = 0;			
			System.out.println("m_initProgram ok");
		}

	/**
	 * createTowerArray runs after the towers are placed, and grid is built from the finished
	 * board.
	 */
	void startLevel() {
		createMusicPlayers();
		cursorCol = 2;
		cursorRow = 2;
		board = new Board(boardRows, boardCols, gemTypes);//创建游戏板
		if (gameMode != 2) {
			createRandomTowers();//在游戏板上随机放置宝塔
		}
		createTowerArray();
		// grid covers only the inner cells, without the border ring. It stores -type-1, so type 0
		// becomes -1 and type 3 becomes -4.
		grid = new int[boardRows - 2][boardCols - 2];
		for (int yy = 1; yy < boardRows - 1; yy++) {
			for (int tx = 1; tx < boardCols - 1; tx++) {
				grid[yy - 1][tx - 1] = (-board.cells[yy][tx].type - 1);
			}
		}
		timeLeft = costCap;
		// Runs gameTask at once and then every 1000 ms, one tick per second of timeLeft.
		timer.schedule(gameTask, 0, 1000);
		screenState = 4;
	}

	/*加载音频*/
	void createMusicPlayers() {
		try {
			currentStream = this.getClass().getResourceAsStream("/res/soundnew/2.wav");
			musicPlayer = Manager.createPlayer(currentStream, "audio/x-wav");
			pendingStream = this.getClass().getResourceAsStream("/res/soundnew/3.wav");
			musicPlayer2 = Manager.createPlayer(pendingStream, "audio/x-wav");
		} catch (Exception e) {
			System.out.println("Create Music Error " + e);
		}
	}

	void closeMusicPlayers() {
		musicPlayer.close();
		musicPlayer2.close();
	}

	void createTowerArray() {
		activeSlots = new Slot[3];
	}
	static Slot activeSlots[];
	Slot pendingSlots[];
	   void createRandomTowers() {//生成随机塔
			try {
				int num = 0;						//已放置的宝塔数目
				int index = 0;						//随机位置已有宝塔的次数
				// Places 0 to 14 towers. Rows and columns run from 1 to size-2, so the border is
				// never used.
				int numberOfTree = Math.abs(random.nextInt() % 15);//本次要放置的宝塔数目，最多14个
				while (true) {
					if (num < numberOfTree) {		//如果放置的塔的数目还没有达到设置好的数目
						int xx = Math.abs(random.nextInt() % (boardRows - 2)) + 1;	//随机产生行值和列值
						int yy = Math.abs(random.nextInt() % (boardCols - 2)) + 1;
						if (board.cells[xx][yy].jewelry != null) {					
							index++;
							// Collisions are counted over the whole call. The 11th occupied hit
							// stops placement, so fewer towers than drawn may be placed.
							if (index <= 10) {			//冲突次数未超过上限则继续尝试
								continue;
							} else {
								break;
							}
						} else { 
							board.cells[xx][yy].jewelry = createTowerAt(xx, yy); //创建宝塔并存入指定的小方块位置
							num++;  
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
	Piece createTowerAt(int x, int y) {
		// Math.abs(Integer.MIN_VALUE) stays negative, but MIN_VALUE % 8 is 0, so the case is
		// always 0 to 7.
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
			return new MovingPiece();
		default:
			return null;
		}
	}

	/*播放音效*/
	void playSound(Player sound, int times) {
		try {
			if (soundEnabled) {
				// Plays only when sound is enabled. The player is realized before start.
				sound.realize();
				sound.start();
			}
		} catch (Exception e) {
			System.out.println("exception = " + e);
		}
	}
    /*停止游戏计时器*/
	void stopTimer() {
		gameTask.cancel(); //关闭定时器
		setGameState(0);
		repaint();
	}
    /*下一关的操作*/
	void nextLevel() {
		int yy = 0;
		// count new score !
		if (gameMode != 2) {
			coinGain = 0;
			// Example in mode 1: timeLeft 40, bonusLevel 2, score 300 and two filled slots give
			// 40+150+300+100 = 590. Mode 0 adds no time bonus. Mode 2 skips this whole block.
			coinGain += gameMode == 0 ? 0 : timeLeft;
			coinGain += (bonusLevel + 1) * 50;
			coinGain += score;
			for (int hasTower = 0; hasTower < activeSlots.length; hasTower++) {
				if (activeSlots[hasTower] != null) {
					coinGain += 50;
				}
			}
		}

		switch (gameMode) {
		case 0:
			yy = 5000;
			break;
		case 1:				//最大关卡为第8关
			try {
				byte[] levelIndex_Store = getLevelIndex();
				// Marks the cleared level and unlocks the next one. The guard keeps index 8 off
				// the 8-byte record.
				levelIndex_Store[levelIndex] = 1;
				if (levelIndex < 7)
					levelIndex_Store[levelIndex + 1] = 1;
				setLevelIndex(levelIndex_Store);
				int[] levelScore_Store = getLevelScore();
				firstLevel = false;
				// A stored score of 0 means the level had never been cleared.
				if (levelScore_Store[levelIndex] == 0)
					firstLevel = true;
				newHighScore = false;
				// The best score is replaced only when strictly beaten, so a tie keeps the old
				// record.
				if (levelScore_Store[levelIndex] < coinGain) {
					newHighScore = true;
					levelScore_Store[levelIndex] = coinGain;
					setLevelScore(levelScore_Store);
				}
				setMoney(getMoney() + coinGain);
				accumulatedScore += coinGain;
			} catch (Exception e) {
				System.out.println("nextLevel get level index error ex = " + e);
			}

			yy = 8;	
			break;
		case 2: 
			yy = 1;
			break;
		case 3: 
			yy = 5000;
			break;
		}

		// yy is the level limit for the mode. Reaching it ends the run with state 5 unless a
		// challenge step is active.
		if (levelIndex >= yy - 1 && challengeStep == 0) {
			elapsedB = System.currentTimeMillis();
			exitFlag = true;
			setGameState(5);
			inputCode = 0;
			return;
		} else if (levelIndex >= 0 && levelIndex <= yy) 	{
			comboStreak = 0;
			lastActionTime = 0L;

			for (int yc = 0; yc < activeSlots.length; yc++) {
			}

			for (int yc = 0; yc < pendingSlots.length; yc++) {
				pendingSlots[yc] = null;
			}
			originX = baseOffsetX;
			originY = baseOffsetY;
			Board.levels = gemTypes;
			switch (gameMode) {
			case 0:
				costCap = levelCosts[0][0];
				break;
			case 1:					//游戏时间值大小根据关卡数的进度而变化
				costCap = levelCosts[1][levelIndex];
				break;
			case 2: 
				costCap = levelCosts[2][0];
				break;
			case 3:
				costCap = costCap;
				break;
			}
			dragX = -100;
			dragY = -100;
			animFromX = -100;
			animFromY = -100;
			cursorCol = 2;
			cursorRow = 2;
			selectedX = -1;
			selectedY = -1;
			animFrames = 300;
			animTimer = 300;
			board.initGrid(boardRows, boardCols);
		
			switch (gameMode) {
				case 3:
					timeLeft = timeLeft;
					break;
			}

			if (gameMode != 2) {
				createRandomTowers();
			}
			autoWrap = true;
			revealAll();
		} else {
			return;
		}
	}
    /*光标的更新*/
	void updateCursor() {
		// The result packs two cells as first*1000+second, each cell as col*boardRows+row. With
		// boardRows 10, 23045 gives hintX1 3, hintX 2, dstRow 5, dstCol 4. Zero or negative leaves
		// the old hint in place.
		int cursorVal = board.findConnectablePair();
		if (cursorVal > 0) {
			hintX1 = cursorVal / 1000 % boardRows;
			hintX  = cursorVal / 1000 / boardRows;
			dstRow = cursorVal % 1000 % boardRows;
			dstCol = cursorVal % 1000 / boardRows;
		}
	}

	/*按住方向键时重复移动*/
	protected void keyRepeated(int keyCode) {
		// Only direction keys repeat, so holding fire does not select over and over.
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
		  if (screenState == 0){ 
			  returnToMenu();
			  return;
			}
		// Taps are turned into board cells and fake key presses, so touch and keys share one input
		// path.
		int x1 = x - originX, y1 = y - originY;
		int xx = 0, yy = 0;
		int xxx = x1 / cellWidth2;		
		int yyy = y1 / cellHeight;
		//求出x和y坐标与游戏面板相应x和y的小方块坐标是多少
		//点击右下角区域时不做任何操作
		if (x1 > 11 + 155 && y1 > 90 + 108) {
			return;
		} else if (x1 > 50 && y1 > 195 && x1 < 50 + barWidth) {
			
		}
		//在游戏界面内，就进行点击操作
		
		if(xxx < boardRows-1 && xxx > 0 &&yyy < boardCols-1 && yyy > 0)
		{
				cursorCol = xxx+1;			
				cursorRow = yyy+1;
				keyPressed(this.getKeyCode(FIRE));
				return;
		}		else if (x1 > 109 && y1 > 195 && x1 < 111+11) { 
			keyPressed(KEY_NUM9); 
			return;
		} else if (x1 > 143 && y1 > 195 && x1 < 153) {
			keyPressed(KEY_POUND);
			return;
		} else if (x1 > 53 + barWidth && y1 > 195 && x1 < 68 + barWidth) {
			keyPressed(KEY_NUM7);
			return;
		}
	}

}

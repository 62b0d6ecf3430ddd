package task_4;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// Main game canvas: help and menu screens, screen switching, and the intro and demo sequence.
public class GameCanvas extends Canvas implements Runnable, CommandListener
{
	boolean demoStarted = false;
	boolean accepting = true;
	Image[] digitImages = new Image[7];
	void drawHelpText(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176,  208);
		switch(helpPage){
		case 0:{
			String a[] = {"Không hạn:","Không có giới hạn thời gian, bấm phím mềm trái để",
                    "Trong trò chơi, bạn cũng có thể để lại tên của bạn",
                    "Trong trò chơi sau khi ghi bàn 10% sẽ trở thành",
                    "Tiền thưởng cầu thủ.","","Pass chế độ:",
										"Hình thức chơi này cần phải vượt qua để",
				"Trong tám cảnh quay, mỗi cảnh trong hộp",
				"xu hướng mùa thu là khác nhau, người chơi",};
			for (int h = 0;h < a.length ;h++ ){
				// Lines are 20 px apart from y=9, anchored TOP|LEFT (16|4). Ten lines end at
				// y=189, within 208 px.
				drawOutlinedText(g, a[h], 0xffffff, 0xaa0000, 8,  9 + (h * 20), 20, titleFont);
			}
		}break;
	case 1:{
			String h[] = { "Thời hạn đã hết trước khi loại bỏ tất cả các bên",
                    "Khối có thể được ban hành trong bối cảnh hiện nay. ",
                    "Tiền thưởng phần thưởng cầu thủ ghi bàn sẽ trở thành.",
                    "Nếu bạn chọn để bắt đầu trò chơi, các tour du lịch",
                    "Nghe giải phóng mặt bằng, kết thúc, và trở về trình đơn",
                    "Bảng xếp hạng sẽ được trao cơ hội. ",
                    "Chọn để tiếp tục các trò chơi, sẽ không được xếp hạng",
                    "Cơ hội, chỉ có thể làm mới liên quan đến cao nhất cho mỗi",
                    "Điểm. ", "Open."
				};
			for (int z = 0;z < h.length ;z++ ){
				drawOutlinedText(g, h[z], 0xffffff, 0xaa0000, 8,  9 + (z * 20), 20, titleFont);
			}
		}break;
	case 2:{
		String b[] = {"Chế độ tốc độ :",
                    "Những cảnh đầu tiên 25 giây thời gian giới hạn, các cầu thủ",
                    "Mỗi hộp sẽ được tính lại để loại bỏ",
                    "Thời gian, một phần nhất định của mỗi người chơi",
                    "Thời hạn tối đa sẽ được giảm",
                    "1 giây, nhưng thời hạn tối thiểu là 5", "Giây. ",
                    "Mục đích của các cầu thủ thử nghiệm trong thời gian ngắn nhất",
                    "Có thể loại bỏ trong một số phần nhỏ. ",
                    "Điểm sẽ được chuyển thành cầu thủ tiền thưởng."};
			for (int w = 0;w < b.length ;w++ ){
				drawOutlinedText(g, b[w], 0xffffff, 0xAA0000, 8,  9 + (w * 20), 20, titleFont);
			}
		}break;
	case 3:{
		String p[] = {"Thời gian chế độ:",
                    "5 phút đầu tiên cảnh thời gian, người chơi sẽ được khi",
                    "Bị loại trước khi cảnh tiếp theo trong một hộp",
                    "King nhưng thời gian vẫn còn lại trên một liên quan",
                    "Theo thời gian. ",
                    "Các điểm này được dịch sang phần thưởng liên quan đến thời gian",
                    "Người chơi, mô hình thời gian được dựa trên số lượng hồ sơ giải phóng mặt bằng",
                    "Con số này được xếp hạng."};
			for (int x = 0;x < p.length ;x++ ){
				drawOutlinedText(g, p[x], 0xffffff, 0xaa0000, 8,  9 + (x * 20), 20, titleFont);
			}
		}break;
	}
	}
	void drawNoticeMenu(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176,  220);
		int[] color = { 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000 };
		if ((animTick2++ & 0x14) == 0)
			color[highlightRow] = 0xffffff;
		String[] h = {
				"Lưu ý chính", "Trang sức giúp", "Chế độ mô tả",};
		drawShadowedText(g, h[0], 0xffffff, color[0],
				(176 - labelFont2.stringWidth(h[0])) / 2, 60, 20, labelFont2);
		drawShadowedText(g, h[1], 0xffffff, color[1],
				(176 - labelFont2.stringWidth("Lưu điểm")) / 2, 90, 20, labelFont2);
		drawShadowedText(g, h[2], 0xffffff, color[2],
				(176 - labelFont2.stringWidth("Quay lại menu")) / 2, 120, 20, labelFont2);
	}

	void drawHelpMenu(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		int[] color = { 0xAAAFF0, 0xAAAA00, 0xAAAA00 };
		// Blink: the highlight is white only while bits 0x04 and 0x10 of the tick are both clear.
		// Within each 32 ticks that is 0-3 and 8-11.
		if ((animTick & 0x14) == 0)
			color[menuIdx] = 0xffffff;
		String j = "Tự động giúp";
		String j2 = "văn bản Trợ giúp";
		drawOutlinedText(g, j, 0xffffff, color[1],
				((176 - titleFont.stringWidth(j)) / 2), 75, 20, titleFont);
		drawOutlinedText(g, j2, 0xffffff, color[2],
				((176 - titleFont.stringWidth(j2)) / 2), 115, 20, titleFont);
		animTick++;
	}

	void setScreen(int index)
	{
		switch (index) {
		case 3:
			animTick = 0;
			loadHelpImages("/res/", new String[] { "LOGO" });
			break;
		case 4:
			animTick = 0;
			loadHelpImages("/res/", new String[] { "logo1" });
			break;
		case 5:
			loadIntroImages();
			break;
		case 6:
			loadHelpImages("/res/", new String[] { "menu", "img/1", "menu1",
					"menu2" });
			resetState();
			break;
		case 8:
			menuIdx = 1;
			screenId = 0;
			animTick = 0;
			break;
		case 11:
			loadHelpImages("/res/", new String[] { "menu", "img/1", "MS", "ktm",
					"MF" });
			unlockFlags = getModeAble();
			offsetY = -170;
			delayIndex = 0;
			animTick = 0;
			break;
		case 14:
			loadHelpImages("/res/", new String[] { "BB", "Li", "PN", "WB",
					"score" });
			menuIdx = 0;
			loadRecordStore(rmsKeys[menuIdx]);
			
			animTick = 0;
			break;
		case 15:
			loadHelpImages("/res/", new String[] { "GL", "BG2", "FP", "title",
					"score", "MS", "SN", "timpPace" });
			animTick = 0;
			cursorY = 1;
			bestScore = getMoney();
			break;
		case 16:
			animTick = 0;
			break;
		case 17:
			loadHelpImages("/res/", new String[] { "BG2", "menu", "d", "k",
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
			backgroundImage = loadImage("/res/1.bin");
			bottomImage = loadImage("/res/2.bin");
			loadHelpImages("/res/", new String[] { "LOGO" });
			break;
		case 20:
			stopMusic();
			accumulatedScore = 0;
			animTick = 0;
			break;
		case 29:
			loadHelpImages("/res/", new String[] { "BestSource", "ACT", "menu",
					"ktm", "MS", "score", "MS", "img/1", "Arrow" });
			boardFlags = getLevelIndex();
			boardValues = getLevelScore();
			break;
		case 30:
			aiChoice = getStyleSelected();
			break;
		}
		// gameState changes only after the resources for the new screen have been loaded.
		gameState = index;
	}

	void loadIntroImages()
	{
		introImageA = loadImage("/res/open/0.bin");
		introImageB = loadImage("/res/open/1.bin");
		// Loads h0..h6, one per element of digitImages.
		for (int l = 0; l < digitImages.length; l++) {
			digitImages[l] = loadImage("/res/open/h" + l + ".bin");
		}
	}

	void handleMenuSelect(int index)
	{
		if (index == 1) {
			highlightRow = 0;
		} else if (index == 2) {
			loadHelpImages("/res/", new String[] { "title", "jewelries", "HB",
					"SN", "PA", "score", "timpPace" });
			animTick = 0;
		} else if (index == 12) {
			loadHelpImages("/res/", new String[] { "jewelries" });
		}
		// screenId is set after the images for the sub-screen are loaded.
		screenId = index;
	}

	void goToMenu()
	{
		setScreen(6);
	}

	void resetState()
	{
		// -170 starts the list above the screen for the slide-in in processInput.
		offsetY = -170;
		delayIndex = 0;
		animTick = 0;
		highlightRow = 0;
		firstRow = 0;
		lastRow = 3;
		demoStarted = false;
	}

	void updateCurrentState()
	{
		switch (screenState) {
		case 0:
			processInputDemoA();
			break;
		case 1:
			updateLogic();
			break;
		case 2:
			incrementFrames();
			break;
		case 3:
			accumulatePlayTime();
			break;
		case 4:
			checkBoardClear();
			break;
		case 5:
			handleMainMenuKey();
			break;
		case 6:
			checkIdleTimeout();
			break;
		// Demo sequence. Every fifth tick moves the player once, and the scenery runs a five-phase
		// slide keyed by introFrame.
		case 9: {
			charCode++;
			if (charCode >= 5) {
				stepPlayerMove();
				charCode = 0;
			}
			updateLogic();
			switch (introFrame) {
			case 0: {
				// Phase 0 slides up 4 px per tick until fadeStep reaches -170, which takes 43
				// ticks (0 to -172).
				fadeStep -= 4;
				bottomOffset += 4;
				if (fadeStep <= -170) {
					introFrame = 1;
				}
			}
				break;
			case 1: {
				phaseTicks++;
				// Phase 1 holds the slid position for 300 ticks.
				if (phaseTicks >= 300) {
					phaseTicks = 0;
					introFrame = 2;
				}
			}
				break;
			case 2: {
				fadeStep += 4;
				bottomOffset -= 4;
				// Phase 2 slides back, then snaps to exact rest values, since steps of 4 can
				// overshoot.
				if (fadeStep >= 0) {
					fadeStep = 0;
					bottomOffset = 55;
					introFrame = 3;
				}
			}
				break;
			case 3: {
				fadeStep += 4;
				bottomOffset += 4;
				// Phase 3 slides out past the 208 px screen height. The next image set is then
				// loaded while it is off screen, and the layers restart from -225 and -170.
				if (fadeStep >= 208) {
					introFrame = 4;
					bottomOffset = -170;
					fadeStep = -225;
					try {
						switch (backgroundSet) {
						case 0:
							backgroundImage2 = loadImage("/res/img/BG2.bin");
							figureImage = loadImage("/res/figs2.bin");
							backgroundSet = 1;
							break;
						case 1:
							backgroundImage2 = loadImage("/res/img/BG3.bin");
							figureImage = loadImage("/res/figs3.bin");
							backgroundSet = 2;
							break;
						case 2:
							backgroundImage2 = loadImage("/res/img/BG3.bin");
							figureImage = loadImage("/res/figs3.bin");
							backgroundSet = 3;
							break;
						// Cases 1 and 2 both load the BG3 set, so the demo backgrounds step
						// through the set counter 0, 1, 2, 3 and back to 0.
						case 3:
							backgroundImage2 = loadImage("/res/img/BG4.bin");
							figureImage = loadImage("/res/figs4.bin");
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
				fadeStep += 4;
				bottomOffset += 4;
				// Phase 4 slides the new set in and returns to phase 0, so the demo loops with no
				// end.
				if (fadeStep >= 0) {
					fadeStep = 0;
					bottomOffset = 55;
					introFrame = 0;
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
		// The one-shot input code is cleared every tick, whatever the state, so a key press is
		// seen by at most one update.
		inputCode = 0;
	}

	void onIdle()
	{
	}

	void processInput()
	{
		// Slide-in with bounces. offsetY climbs 4 px per tick, and each time it reaches 0 it is
		// thrown back to the next delayTable value. From -170 that gives 0, then -20, -15 and -10.
		// Once the table is used up it stays at 0.
		offsetY += 4;
		if (offsetY >= 0 && delayIndex < delayTable.length) {
			offsetY = delayTable[delayIndex++];
		} else if (delayIndex >= delayTable.length) {
			offsetY = 0;
		}
		if (keyHeld[2]) {
			// Up and down are cleared after use, so holding a key moves the highlight one row per
			// press.
			highlightRow = (highlightRow > 0 ? (highlightRow - 1) : 0);
			keyHeld[2] = false;
			// firstRow..lastRow is a four-row window (0..3 after resetState) over rows 0..5,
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
			switch (highlightRow) {
			case 0:
				setScreen(11);
				cursorX = 0;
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
				bgmPlayer.close();
				appActive = false;
				break;
			default:
				break;
			}
		}
	}

	void updateScreen()
	{
		switch (screenId) {
		case 0:
			updateMainMenu();
			break;
		case 1:
			updateSelectMenu();
			break;
		case 2:
			updateHelpScreen();
			break;
		case 11:
			if (keyHeld[10]) {
				handleMenuSelect(1);
			}
			break;
		case 12:
			if (keyHeld[10]) {
				handleMenuSelect(1);
			}
			break;
		case 13:
			if (keyHeld[2]) {
				// Help pages are clamped to 0..3, matching the four cases in drawHelpText.
				helpPage = (helpPage > 0 ? (helpPage - 1) : 0);
				keyHeld[2] = false;
			} else if (keyHeld[8]) {
				helpPage = (helpPage < 3 ? (helpPage + 1) : 3);
				keyHeld[8] = false;
			}
			if (keyHeld[10]) {
				handleMenuSelect(1);
			}
			break;
		}
	}

	void updateHelpScreen()
	{
		if (keyHeld[10]) {
			handleMenuSelect(0);
		}
		// Post-increment means the reset happens on the 401st call, and demoIndex then wraps
		// modulo the number of texts.
		if (animTick++ >= 400) {
			animTick = 0;
			demoIndex = (++demoIndex % demoTexts.length);
		}
	}

	void updateSelectMenu()
	{
		if (keyHeld[2]) {
			// This menu wraps around rows 0..2, unlike the main list, which clamps.
			highlightRow = ((highlightRow > 0) ? (highlightRow - 1) : 2);
			keyHeld[2] = false;
		} else if (keyHeld[8]) {
			highlightRow = ((highlightRow < 2) ? (highlightRow + 1) : 0);
			keyHeld[8] = false;
		} else if (keyHeld[10]) {
			handleMenuSelect(0);
		} else if (keyHeld[11] || keyHeld[5]) {
			switch (highlightRow) {
			case 0:
				handleMenuSelect(11);
				break;
			case 1:
				handleMenuSelect(12);
				break;
			case 2:
				handleMenuSelect(13);
				break;
			default:
				break;
			}
		}
	}

	void updateMainMenu()
	{
		if (keyHeld[2]) {
			// menuIdx is clamped to 1..2. Index 0 of drawHelpMenu's colour array is never
			// highlighted.
			menuIdx = (menuIdx > 1 ? (menuIdx - 1) : 1);
			keyHeld[2] = false;
		} else if (keyHeld[8]) {
			menuIdx = (menuIdx < 2 ? (menuIdx + 1) : 2);
			keyHeld[8] = false;
		} else if (keyHeld[10]) {
			highlightRow = 2;
			// The loaded images are dropped before setScreen(6) reloads the menu set.
			images = null;
			setScreen(6);
		} else if (keyHeld[11] || keyHeld[5]) {
			if (menuIdx == 1) {
				handleMenuSelect(2);
			} else if (menuIdx == 2) {
				handleMenuSelect(1);
			}
		}
	}

	void advanceFrame()
	{
		// Keeps animTick in 0..999.
		animTick = (++animTick >= 1000 ? 0 : animTick);
	}

	void stopMusic()
	{
		try {
			// 300 is PREFETCHED, so a player that is not running is left alone. Any exception,
			// including a null player, is only logged.
			if (bgmPlayer.getState() != 300) {
				bgmPlayer.stop();
			}
		} catch (Exception e) {
			System.out.println("StopMusic Error");
		}
	}
	static final byte SCENE_LOADING = 28;
	static final byte MODE_LIST = 29;
	/**
	 * Proportional face (64), plain style (0), small size (8).
	 */
	static final Font labelFont2 = Font.getFont(64, 0, 8);
	static final Font titleFont = Font.getFont(64, 0, 8);
	static int gameMode = 0;
	static int screenState = -1;
	static final byte MODE_FIT = 9;
	static final int SCREEN_H = 208;
	static Image sharedImage;
	static int screenId;
	static Image backgroundImage = null;
	static Image bottomImage = null;
	int bestScore = 0;
	int canvasState;
	int accumulatedScore = 0;
	Player bgmPlayer;
	byte[] boardFlags;
	GameData gameData;
	Image titleImage;
	int inputCode = 0;
	final int[] toggleOrder = { 1, 0 };
	/**
	 * Command type 2 is BACK, with priority 2.
	 */
	Command okCommand = new Command("Ok", 2, 2);
	int scrollPos = 0;
	int frameCounter = 0;
	int animTick2 = 0;
	long lastTickTime = 0L;
	int charCode = 0;
	int levelIndex = 0;
	int bottomOffset = 55;
	int introFrame = 0;
	int phaseTicks = 0;
	int menuIdx;
	int highlightRow;
	int firstRow;
	int lastRow;
	int menuSelection = 1;
	int cursorX;
	int subOption;
	int cursorY;
	long startTime;
	// indices 2/8: up/down, 5/11: select, 10: back
	boolean[] keyHeld = new boolean[14];
	Image[] images = null;
	byte[] delayTable = { -20, -15, -10 };
	int delayIndex = 0;
	int offsetY = 0;
	byte[] unlockFlags = null;
	String[] rmsKeys = { "rmsMode11", "rmsMode22", "rmsMode33", "rmsMode44" };
	String[] menuLabels = { "Tắt nhạc", "Chọn chủ đề", "Trở lại" };
	int demoIndex = 0;
	int selectedItem = 0;
	boolean soundEnabled = true;
	boolean firstPaint = true;
	Image introImageA;
	Image introImageB;
	static int gameState;
	int fadeStep = 0;
	Image backgroundImage2;
	Image figureImage;
	int backgroundSet = 0;
	int aiChoice = 0;
	int helpPage;
	int animTick;
	int[] boardValues;
	boolean appActive = true;  
}

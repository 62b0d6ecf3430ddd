package task_4;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable,CommandListener
{
static final byte SCENE_TITLE = 12;
    static final byte LEVEL_COUNT = 11;
    static final byte MENU_ITEMS = 14;
    static final byte MODE_FIT = 9;
    static final byte MODE_LIST = 29;
    int introFrame = 0;
    int levelIndex;
     byte[] boardFlags;
     static int originX;
     static int originY;
    static int frameCount;
    int chainTimer;
    int extraBonus;
    int blinkCount = 0;
    int costCap;
    int tickCount;
    static int gameMode = 0;
    Board board;
    int difficulty = 1;
    int comboCount = 0;
    int inputCode = 0;
    int selectedX;
    int selectedY;
    final int[] directionPair = {1, 0};
    static int screenState = -1;
    int boardCols = 10;
    int boardRows = 10;
    int[][] levelCosts = {{100}, {150, 150, 140, 130, 120, 110, 105, 100, 95, 90, 85}, {25}, {300}};
    int gemTypes = 16;
    int animTimer = 0;
    int animCounter = 0;
    int animFrames = 1000;
    int cursorCol;
    int cursorRow;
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
    static Piece rightTile = null;
    static Piece incomingPiece = null;
    int hintX1;
    int dstRow;
    int hintX;
    int dstCol;
    int baseOffsetX = -1;
    int baseOffsetY = 30;
    static AnimatedJewelry[] activeSlots;
    AnimatedJewelry[] pendingSlots;
    boolean gameFlag = false;
    long lastActionTime = 0L;
    long idleStartTime = 0L;
    Command okCommand = new Command("Ok", 2, 2);
    
    Player musicPlayer;
    Player musicPlayer2;
    boolean dirty2 = true;
    int menuCursor = 0;
    int bufferWidth = 170;
    boolean helpOn = true;
    int helpPage2 = 0;
    long startTime = 0L;
    long elapsedD = 0L;
    long elapsedE = 0L;
    int[][] grid = null;
    int bonusLevel = 0;
    int countC = 0;
    int blinkCounter2 = 0;
    boolean menuFlag = false;
    int cursorX = 1;
   
    boolean autoReturn = false;
    
    long revealTimer = 0L;
    int idleTicks = 0;
    long lastComboTime = 0L;
    int comboStreak = 0;
    boolean exitFlag = false;
    int charCode = 0;
    int bonusBase = 0;
    int cursorStep;
    int cursorStepB;
    int pageIndex;
    int pageCount;
    static int gameState;
    static int cellWidth = 18;
    static int cellHeight2 = 18;
    int animTick;
    int menuIndex;
    int choice2;
    int fadeLevel = 0;
    int fadeStep = 0;
   
    int bottomOffset = 55;
    
    int challengeStep = 0;
    long startTime2;
    boolean active = true;
  
    byte[] unlockFlags = null;
    byte[] purchased = null;
    static Image backgroundImage = null;
    static Image bottomImage = null;
    static int demoCounter = 0;
    Vector effects = new Vector();
    
    int score;
    int counter = 0;
    boolean appActive = true;
    boolean running = true;
    boolean demoStarted = false;
    
    int timeLeft;
    int bonusSlot = 0;
    boolean accepting = true;
    
    static final byte SCENE_LOADING = 28;
    int findOpenDirection(int cellIndex, int direction) {
		// Slot 0 is always open, which ends the recursion. Slots 1 to 3 are open only once
		// purchased, and the search wraps within 0 to 3. A direction other than -1 or 1 returns
		// the locked slot itself.
		if (cellIndex == 0) {
			return cellIndex;
		}
		if ((cellIndex == 1)) {
			if (this.purchased[1] != 0)
				return cellIndex;
			if (direction == -1) {			
				return findOpenDirection((cellIndex == 0) ? 3 : cellIndex - 1, -1);
			} else if (direction == 1) {
				 return findOpenDirection((cellIndex == 3) ? 0 : cellIndex + 1, 1);
			}
		}
		if ((cellIndex == 2)) {
			if (this.purchased[2] != 0)
				return cellIndex;
			if (direction == -1) {			
				return findOpenDirection((cellIndex == 0) ? 3 : cellIndex - 1, -1);
			} else if (direction == 1) {
				 return findOpenDirection((cellIndex == 3) ? 0 : cellIndex + 1, 1);
			}
		}
		if ((cellIndex == 3)) {
			if (this.purchased[3] != 0)
				return cellIndex;
			if (direction == -1) {			
				return findOpenDirection((cellIndex == 0) ? 3 : cellIndex - 1, -1);
			} else if (direction == 1) {
				 return findOpenDirection((cellIndex == 3) ? 0 : cellIndex + 1, 1);
			}
		}
		return cellIndex;
	}
   
         
    
    int findOpenSlot(int index, int direction)
  {
    int result;
    
    // At least one of unlockFlags[0..4] must be nonzero, otherwise the search recurses forever.
    // Direction 0 walks forward and wraps 4 to 0; any other value walks backward and wraps 0 to 4.
    if(unlockFlags[index] != 0)
    {
      result = index;
    }
    else if(direction == 0)
    {
      int next;
      if(index < 4)
      {
        index++;
        next = index;
      }
      else
      {
        next = 0;
      }
      
      result = findOpenSlot(next, 0);
    }
    else
    {
      int next;
      if(index > 0)
      {
        index--;
        next = index;
      }
      else
      {
        next = 4;
      }
      
      result = findOpenSlot(next, 1);
    }
    return result;
  }
  

    int findFreeCell(int cellIndex, int direction)
	  {
	    int result;
	    
	    // A flag value of 1 marks a free cell among the eight. At least one of them must be 1,
	    // otherwise the search never ends.
	    if(boardFlags[cellIndex] == 1)
	    {
	      result = cellIndex;
	    }
	    else if(direction == -1)
	    {
	      int next;
	      if((cellIndex - 1) < 0)
	    	  next = 8 - 1;
	      else
	    	  next = cellIndex - 1;
	      result = findFreeCell(next, -1);
	    }
	    else
	    {
	      int next;
	      if((cellIndex + 1) > 8 - 1)
	       next = 0;
	      else 
	    	  next = cellIndex + 1;
	     result = findFreeCell(next, 1);
	    }
	    return result;
	  }
	  

    void selectTile()
    {
      if(screenState == 0)
      {
        return;
      }
      
      int scoreGain;
      if(board.getCell(cursorCol, cursorRow) >= 0)
      {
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
        else if((scoreGain = board.connect(cursorCol, cursorRow, selectedX, selectedY, false)) > 0)
        {
          // A refill is still pending from the previous match (updateLogic runs it after 40
          // frames). It is flushed now so that rightTile and incomingPiece can be overwritten
          // safely for this match.
          if (((incomingPiece != null) || (rightTile != null)) && gameFlag) {
	            refillSlots();
	            }

	            
	            int slotCount = 0;
	            // At most the two matched cells can add an animated piece, so two entries are
	            // enough.
	            pendingSlots = new AnimatedJewelry[2];
	            
	            // The cells array is indexed one lower than the cursor coordinates that getCell,
	            // connect and setCell take.
	            if(board.cells[cursorCol - 1][cursorRow - 1].piece != null)
	            {
	              board.cells[cursorCol - 1][cursorRow - 1].piece.selected = true;
	              animFrames = 0;
	              if(board.cells[cursorCol - 1][cursorRow - 1].piece instanceof PassiveJewelry)
	              {
	                board.cells[cursorCol - 1][cursorRow - 1].piece.apply(this);
	                // At most two passive effects are kept at a time; any further ones are applied
	                // but not stored.
	                if(effects.size() < 2)
	                {
	                  effects.addElement(board.cells[cursorCol - 1][cursorRow - 1].piece);
	                }
	              }
	              else if(board.cells[cursorCol - 1][cursorRow - 1].piece instanceof AnimatedJewelry)
	              {
	                pendingSlots[slotCount++] = (AnimatedJewelry)board.cells[cursorCol - 1][cursorRow - 1].piece;
	              }
	            }
	            
	            if(board.cells[selectedX - 1][selectedY - 1].piece != null)
	            {
	              board.cells[selectedX - 1][selectedY - 1].piece.selected = true;
	              animFrames = 0;
	              if(board.cells[selectedX - 1][selectedY - 1].piece instanceof PassiveJewelry)
	              {
	                board.cells[selectedX - 1][selectedY - 1].piece.apply(this);
	              
	                if(effects.size() < 2)
	                {
	                  effects.addElement(board.cells[selectedX - 1][selectedY - 1].piece);
	                }
	              }
	              else if(board.cells[selectedX - 1][selectedY - 1].piece instanceof AnimatedJewelry)
	              {
	                pendingSlots[slotCount++] = (AnimatedJewelry)board.cells[selectedX - 1][selectedY - 1].piece;
	              }
	            }
	            
	            pendingTime = applyComboBonus(board.connect(cursorCol, cursorRow, selectedX, selectedY, true));
	            bonusLevel = (comboStreak > bonusLevel) ? comboStreak : bonusLevel;
	            countC = (pendingTime > countC) ? pendingTime : countC;

	            switch(gameMode)
	            {
	            case 0:
	            case 1:
	            case 3:
	              score += pendingTime;
	              break;
	            case 2:
	              pendingTime *= 2;
	              score += pendingTime;
	              // Each time the score passes ((25 - costCap) + 1) * 200, the time cap drops by
	              // one: at cap 25 the threshold is 200, at 24 it is 400. The cap never drops
	              // below 5.
	              if((costCap > 5) && (score >= ((levelCosts[2][0] - costCap) + 1) * 200))
	              {
	                costCap--;
	              }
	              break;
	            }
	           animCounter = 0;
	          
	            animStartX = (cursorCol - 1) * cellWidth + originX + 1;
	            animStartY = (cursorRow - 1) * cellHeight2 + originY + 1;
	            animTimer = 0;
	            
	            animEndX = (selectedX - 1) * cellWidth + originX + 1;
	            animEndY = (selectedY - 1) * cellHeight2 + originY + 1;
	            animFromX = (cursorCol - 1) * cellWidth + originX + 1;
	            animFromY = (cursorRow - 1) * cellHeight2 + originY + 1;
	                        animPrevEndX = animEndX - 1;
	            animPrevEndY = animEndY - 1;
	            animPrevFromX = animFromX - 1;
	            animPrevFromY = animFromY - 1;
	            dirty2 = true;
	            
	            rightTile = board.cells[selectedX - 1][selectedY - 1].piece;
	            incomingPiece = board.cells[cursorCol - 1][cursorRow - 1].piece;
	            
	            // A moving piece gets no highlight box; the coordinates are pushed off screen
	            // instead.
	            if((incomingPiece instanceof MovingPiece))
	            {
	              animFromY = -200;
	              animFromX = -200;
	            }
	          
	            if((rightTile instanceof MovingPiece))
	            {
	              animEndY = -200;
	              animEndX = -200;
	            }

	                // serviceRepaints blocks until the pending paint has finished, so the
	                // highlighted pair is drawn before setCell below clears both cells.
	                repaint();
	                serviceRepaints();

	            
	            
	            int flag = 0;
	            if(screenState != MODE_FIT)
	            {
	              playSound(musicPlayer,2);
	            }
	            
	            board.setCell(cursorCol, cursorRow, -1);
	            board.setCell(selectedX, selectedY, -1);
	            
	            // Hint cells are stored counted from zero while the cursor counts from one, hence
	            // the +1. The hint is cleared if either matched cell was one of the hinted cells.
	            if(((cursorCol == (hintX1 + 1)) && (cursorRow == (hintX + 1))) || ((cursorCol == (dstRow + 1)) && (cursorRow == (dstCol + 1))) || ((selectedX == (hintX1 + 1)) && (selectedY == (hintX + 1))) || ((selectedX == (dstRow + 1)) && (selectedY == (dstCol + 1))))
	            {
	              hintX1 = -1;
	              hintX = -1;
	              dstRow = -1;
	              dstCol = -1;
	            }
	           
	            selectedX = -1;
	            selectedY = -1;
	            
	            board.updateCells();
	            
	            switch(gameMode)
	            {
	            case 1:
	            case 3:
	              timeLeft += 2;
	              break;
	            case 2:
	              timeLeft = costCap;
	              break;
	            }
	            
	            if(timeLeft > costCap)
	            {
	              timeLeft = costCap;
	            }
	            
	            // animFrames is reset to 0 whenever a matched cell held a piece. In that case
	            // gravity is deferred to updateLogic until the piece animation has run.
	            if(animFrames > 0)
	            {
	              board.applyGravity(levelIndex);
	            }
	            else
	            {
	              gameFlag = true;
	            }
	            dirty2 = true;
	            
	            // When countMoves reports zero, modes 0, 1 and 3 go to state 6. Mode 2 returns
	            // without changing state.
	            if(board.countMoves() == 0)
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
	            
	            // If no move is left, the board is reshuffled until one appears. In mode 1 this
	            // costs 10 units of time.
	            if(board.findMove() == 0)
	            {
	              do
	              {
	                board.shuffle();
	              } while(board.findMove() == 0);
	                
	              if(gameMode == 1)
	              {
	                timeLeft -= 10;
	              }
	              
	              board.applyGravity(levelIndex);
	              if(screenState != MODE_FIT)
	              {
	                playSound(musicPlayer2,2);
	              }
	            }
	            
	            repaint();
	          
        }
        else
        {
        	  selectedX = -1;
              selectedY = -1;
        }
        repaint();
      }
    }
    int pendingTime = 0;
    // Consecutive matches within two seconds double the gain each time; never in demo mode.
    int applyComboBonus(int baseScore)
    {
      long timestamp = System.currentTimeMillis();
      if((timestamp - lastComboTime > 2000L) || (screenState == MODE_FIT))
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

    
    int bestScore = 0;
    

    boolean canAdvance = false;
  
    void setGameState(int state)
    {
      try
      {
        switch(state)
        {
        case 0:
          System.out.println("GameOver");
          appActive = true;
          switch(gameMode)
          {
          case 1:
          {
        	  newHighScore = false;
        	  int[] scores = getLevelScore();
        	  // In mode 1 the best score is kept per level, and newHighScore reports whether this
        	  // run beat it.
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
          appActive = true;
          System.out.println("TongGuan");
          break;
        case 7:
          switch(gameMode)
          {
          case 0:
            bestScore = getMoney();
            // In mode 0 the check covers the current money plus a tenth of the run's score.
            canAdvance = canAfford(bestScore + score / 10);
            break;
          case 1:
            canAdvance = canAfford(bestScore);
            break;
          }
          break;
        }
        // This is reached only if the bookkeeping above did not throw; after an exception the
        // screen state stays unchanged.
        screenState  = state;
      }
      catch(Exception ex)
      {
        System.out.println("setGameState error " + ex);
      }
    }

    
    boolean newHighScore = false;


    public void tickScene()
{
  if(gameState == SCENE_LOADING)
  {
    updateCurrentState();
  }
  else
  {
    switch(gameState)
    {
    case 5:
      // The increment happens after the comparison, so animTick counts up from 1 to 60 and then
      // wraps to 0, which is a cycle of 61 ticks.
      animTick = (animTick++ >= 60) ? 0 : animTick;
      break;
    case 6:
    {
    	processInput();
    	demoCounter++;
    	System.out.println("goDemoCounter = " + demoCounter);
    	// After 300 idle ticks the demo loads its images and starts in MODE_FIT through the
    	// loading scene.
    	if(demoCounter>=300)
    	{
    		backgroundImage = loadImage("/res/1.bin");
        	bottomImage = loadImage("/res/2.bin");
        	demoStarted = true;
        	
        	demoCounter = 0;
    		initMainCanvas(true);
    		screenState = 9;
    		gameState = 28;
    		introFrame = 0;           
    		fadeStep = 0;            
    		bottomOffset = 55;
    		
    	}
      break;
    }
    case 8:
    {
      updateScreen();
      break;
    }
    case 11:
      stepTransition();
      break;
    case 14:
    case 15:
    case 17:
      // The pre-increment wraps animTick at 1000, so it stays between 0 and 999.
      animTick = (++animTick >= 1000) ? 0 : animTick;
      break;
    case 18:
      onIdle();
      break;
    case 20:
      // The switch to the loading scene waits until animTick has passed 1.
      if(animTick++ > 1)
      {
        initMainCanvas(choice2 == 1);
        gameState = 28;
      }
      break;
    }
  }
}
    // Moves the cursor towards the two cells of the next available match and selects them.
    void autoPlayStep()
  {
    // fadeLevel 0 finds a move, 1 walks the cursor to the first cell and selects it, and 2 walks
    // to the second cell and connects them. The cursor moves one step per call, columns before
    // rows.
    switch(fadeLevel)
    {
    case 0:
      int pair = board.findMove();
      if(pair > 0)
      {
        // findMove packs two cells into one int as first * 1000 + second, each cell being row *
        // boardRows + col counted from zero; the +1 turns them into cursor coordinates. With
        // boardRows 10, a result of 23045 gives the first cell at column 4, row 3 and the second
        // at column 6, row 5. A result of 0 or less leaves the previous targets in place.
        cursorStep = (pair / 1000 % boardRows + 1);
        cursorStepB = (pair / 1000 / boardRows + 1);
        pageIndex = (pair % 1000 % boardRows + 1);
        pageCount = (pair % 1000 / boardRows + 1);
      }
      fadeLevel = 1;
      break;
    case 1:
      if(cursorCol < cursorStep)
      {
        cursorCol++;
      }
      else if(cursorCol > cursorStep)
      {
        cursorCol--;
      }
      else if(cursorRow < cursorStepB)
      {
        cursorRow++;
      }
      else if(cursorRow > cursorStepB)
      {
        cursorRow--;
      }
      else
      {
        selectTile();
        fadeLevel = 2;
      }
      if(!autoWrap)
      {
        dirty2 = true;
      }
      break;
    case 2:
      if(cursorCol < pageIndex)
      {
        cursorCol++;
      }
      else if(cursorCol > pageIndex)
      {
        cursorCol--;
      }
      else if(cursorRow < pageCount)
      {
        cursorRow++;
      }
      else if(cursorRow > pageCount)
      {
        cursorRow--;
      }
      else
      {
        selectTile();
        // With 10 or fewer left, the demo switches to state 12.
        if(board.countMoves() <= 10)
        {
          screenState = 12;
        }
        fadeLevel = 0;
      }
      if(!autoWrap)
      {
        dirty2 = true;
      }
      break;
    }
  }
    
          int savedTimeLeft;
        
          boolean autoWrap = true;
         
    void checkIdleTimeout()
    {
      // The post-increment fires on the 81st call; timeLeft is saved before nextLevel runs.
      if(autoReturn && (idleTicks++ == 80))
      {
        idleTicks = 0;
        selectedX = -1;
        cursorCol = -1;
        screenState = 2;
        savedTimeLeft = timeLeft;
        nextLevel();
        if(exitFlag)
        {
          return;
        }
      }
            
      // Without other redraws, dirty2 is forced true every 16th call.
      if(!dirty2 && (menuCursor++ >= 15))
      {
        dirty2 = true;
        menuCursor = 0;
      }
    }
    void incrementFrames()
    {
      frameCount++;
    }
    void handleMainMenuKey()
    {
      boolean advanceFlag = false;
      if(inputCode == 1)
      {
        int newDir;
        // difficulty is kept between 1 and 2. Codes 1 and 6 move it; -7 or 8 confirms.
        if(difficulty > 1)
        {
        	difficulty = newDir = (difficulty - 1);
        }
        else
        {
        	difficulty = newDir = 1;
        }
      }
      else if(inputCode == 6)
      {
        int newDir;
        if(difficulty < 2)
        {
        	difficulty = newDir = (difficulty + 1);
        }
        else
        {
        	difficulty = newDir = 2;
        }
      }
      else if((inputCode == -7) || (inputCode == 8))
      {
        if(difficulty == 1)
        {
          if(challengeStep == 0)
          {
            screenState = 13;
            advanceFlag = true;
          }
        }
        else if(difficulty == 2)
        {
          returnToMenu();
          advanceFlag = true;
        }
      }
      // Confirming in mode 1 unlocks slot 4 and saves the flags.
      if(advanceFlag && (gameMode == 1))
      {
        unlockFlags[4] = 1;
        saveUnlockFlags(unlockFlags);
        int unused = 0;
      }
    }
    void updateLogic()
    {
      if((rightTile instanceof MovingPiece))
      {
        ((MovingPiece)rightTile).animating = true;
      }
      else if((rightTile != null) & ((animFrames & 1) != 0))
      {
        rightTile.selected = (!rightTile.selected);
      }
      
      if((incomingPiece instanceof MovingPiece))
      {
        ((MovingPiece)incomingPiece).animating = true;
      }
      else if((incomingPiece != null) & ((animFrames & 1) != 0))
      {
        incomingPiece.selected = (!incomingPiece.selected);
      }
      
      if(gameFlag)
      {
        if(animFrames++ >= 40)
        {
          refillSlots();
          board.applyGravity(levelIndex);
          gameFlag = false;
        }
      }
      if(!appActive)
      {
        // appActive is restored five seconds after the last action.
        if((System.currentTimeMillis() - lastActionTime) / 1000L >= 5L)
        {
          appActive = true;
          blinkCounter2 = 0;
        }
      }
      if(!autoWrap)
      {
        revealAround();
        if((System.currentTimeMillis() - idleStartTime) / 1000L >= 5L)
        {
          autoWrap = true;
          revealAll();
        }
      }
      if(!dirty2)
      {
        if(menuCursor++ >= 15)
        {
          dirty2 = true;
          menuCursor = 0;
          if(hintX1 != -1)
          {
            board.cells[hintX1][hintX].revealed = (!board.cells[hintX1][hintX].revealed);
            board.cells[dstRow][dstCol].revealed = (!board.cells[dstRow][dstCol].revealed);
            // Each pass toggles both hint cells, and the hint is cleared after the sixth toggle.
            // Because the count is even, both cells end up in the state they started in.
            if(tickCount++ >= 5)
            {
              dstCol = -1;
              hintX = -1;
              dstRow = -1;
              hintX1 = -1;
              tickCount = 0;
            }
          }
        }
      }
      if(autoWrap)
      {
        // Once any hint is set or a cell is hidden, everything is revealed and the hint cleared
        // two seconds later.
        if((hintX1 >= 0) || (dstRow >= 0) || (hintX >= 0) || ((dstCol >= 0) || (!isBoardRevealed())))
        {
          if(revealTimer == 0L)
          {
            revealTimer = System.currentTimeMillis();
          }
          else if(System.currentTimeMillis() - revealTimer >= 2000L)
          {
            revealAll();
            revealTimer = 0L;
            dstCol = -1;
            hintX = -1;
            dstRow = -1;
            hintX1 = -1;
          }
        }
      }
      switch(gameMode)
      {
      case 2:
        // In mode 2, every two seconds while countMoves is 14 or less, a yellow jewel with pair
        // count 20 is applied.
        if((System.currentTimeMillis() - bonusTime) / 1000L >= 2L)
        {
          bonusTime = System.currentTimeMillis();
          if(board.countMoves() <= 14)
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
      // The outer ring of cells, index 0 and the last index, is not checked.
      for(int rowIdx = 1; rowIdx < boardRows - 1; rowIdx++)
      {
        for(int colIdx = 1; colIdx < boardCols - 1; colIdx++)
        {
          if(!board.cells[rowIdx][colIdx].revealed)
          {
            return false;
          }
        }
      }
      return true;
    }
    
    long bonusTime = 0L;
    
          
    void handleKeyInput()
    {
      switch(gameMode)
      {
      case 0:
      case 2:
      case 3:
        if(inputCode == 1)
        {
          int newCursor;
          if(cursorX > 1)
          {
            cursorX = newCursor = cursorX - 1;
          }
          else
          {
            cursorX = newCursor = 1;
          }
        }
        else if(inputCode == 6)
        {
          int newCursor;
          if(cursorX < 2)
          {
            cursorX = newCursor = cursorX + 1;
          }
          else
          {
            cursorX = newCursor = 2;
          }
        }
        else if((inputCode == -7) || (inputCode == 8))
        {
          if(cursorX == 1)
          {
        	screenState = 13;  
        	if(challengeStep == 0)
            {
              byte[] arr = getLevelIndex();
              // Continuing clears every level flag after the current level.
              for(int i = levelIndex + 1; i < arr.length; i++)
              {
                arr[i] = 0;
              }
            }
          }
          else if(cursorX == 2)
          {
            returnToMenu();
          }
        }
        break;
      case 1:
      {
        if(challengeStep == 0)
        {
          int newCursor;
          if(inputCode == 1)
          {
            if(cursorX > 1)
            {
              cursorX = newCursor = cursorX - 1;
            }
            else
            {
              cursorX = newCursor = 1;
            }
          }
          else if(inputCode == 6)
          {
            if(cursorX < 2)
            {
              cursorX = newCursor = cursorX + 1;
            }
            else
            {
              cursorX = newCursor = 2;
            }
          }
          else if((inputCode == -7) || (inputCode == 8))
          {
            if(cursorX == 1)
            {
              screenState = 13;
              if(challengeStep == 0)
              {
                byte[] arr = getLevelIndex();
                for(int i = levelIndex + 1; i < arr.length; i++)
                {
                  arr[i] = 0;
                }
              }
            }
            else if(cursorX == 2)
            {
              returnToMenu();
            }
          }
        }
        else
        {
          // Once a challenge step is running, -7 commits and -6 restarts the level.
          if(inputCode == -7)
          {
            commitSelection();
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
      // step records how far the reset got, so the exception log shows where it failed.
      int step = 0;
      try
      {
        comboStreak = 0;
        lastActionTime = 0L;
        step = 1;
        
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
        originX = baseOffsetX;
        originY = baseOffsetY;
        // The gem count is set on Board before init builds the board.
        Board.levels = gemTypes;
        step = 3;
        switch(gameMode)
        {
        case 0:
        	costCap = levelCosts[0][0];
          break;
        case 1:
        	costCap = levelCosts[1][levelIndex];
          break;
        case 2:
        	costCap = levelCosts[2][0];
          break;
        // Mode 3 carries the cap over from the previous level; timeLeft is likewise kept at the
        // next switch.
        case 3:
        	costCap = costCap;
          break;
        }
        step = 4;
                animEndX = -100;
                animEndY = -100;
                animFromX = -100;
                animFromY = -100;
 
          cursorCol = 2;
          cursorRow=2;
          
          selectedX = -1;
          selectedY = -1;
        
          animTimer = 300;
          animCounter = 300;


        board.init(boardRows, boardCols);
        step = 5;
        switch(gameMode)
        {
        case 3:
        	timeLeft = timeLeft;
          break;
        }
        step = 6;
        // Mode 2 starts without random towers.
        if(gameMode != 2)
        {
          createRandomTowers();
        }
        step = 7;
        autoWrap = true;
        revealAll();
        step = 8;
        screenState = 1;
        frameCount = 0;
        bonusLevel = 0;
        countC = 0;
        elapsedD = 0L;
        elapsedE = 0L;
        frameCount = 0;
        blinkCount = 0;
        chainTimer = 0;
        extraBonus = 0;
        switch(gameMode)
        {
        case 1:
        {
        	score = 0;
            timeLeft = costCap;
        	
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
  
    void checkBoardClear()
    {
      boolean allFilled = true;
      
      // grid covers only the interior, (boardRows - 2) by (boardCols - 2), and a negative entry is
      // empty. The screen is left once every cell is filled or on any key.
      for(int rowIdx = 0; rowIdx < boardRows - 2; rowIdx++)
      {
        for(int colIdx = 0; colIdx < boardCols - 2; colIdx++)
        {
          if(grid[rowIdx][colIdx] < 0)
          {
            allFilled = false;
          }
        }
      }
      
      // helpOn is set again every 11th call.
      if(helpPage2++ == 10)
      {
        helpOn = true;
        helpPage2 = 0;
      }
      if(allFilled || (inputCode != 0))
      {
        screenState = 1;
        startTime = System.currentTimeMillis();
        bonusLevel = 0;
        countC = 0;
      }
    }
    void accumulatePlayTime()
    {
      if(inputCode == 8)
      {
        // Pressing code 8 adds the time since elapsedE to the total in elapsedD.
        elapsedD += System.currentTimeMillis() - elapsedE;
        screenState = 1;
      }
    }
}

package task_4;

import java.util.TimerTask;

public class GameTimerTask extends TimerTask {

  private GameCanvas canvas;

  public GameTimerTask(GameCanvas canvas) {
    this.canvas = canvas;
  }

  public void run() {
    // Counts down only while screenState is 1 and gameMode is nonzero; reaching 0 calls
    // setScreenState(0).
    if (GameCanvas.screenState != 1 || GameCanvas.screenState == 9)
      return;
    if (GameCanvas.gameMode == 0)
      return;
    --canvas.timeLeft;
    if (canvas.timeLeft <= 0) {
      canvas.setScreenState(0);
    }
  }

}

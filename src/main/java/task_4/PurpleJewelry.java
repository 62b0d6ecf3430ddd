/*
 * A passive jewel whose apply adds 100 to the board score. drawEffect plays a four-frame 17x19
 * strip from bambooImage.
 */
package task_4;

import javax.microedition.lcdui.Graphics;

class PurpleJewelry extends PassiveJewelry {

    int frame = 0;
    boolean animating = false;

    PurpleJewelry() {
        spriteIndex = 6;
        description = "Điểm tăng 100.";
        red = 196;
        green = 31;
        blue = 228;
    }

    void apply(GameCanvas board) {
        System.out.println("I am JewelryPurple");
        board.score += 100;
    }

    /**
     * While animating, this draws the frame at frame*17 and returns 1. The call drawing the fourth
     * frame clears animating and returns 0; later calls draw nothing and return 1.
     */
    int drawEffect(Graphics graphics, int x, int y) {
        if (animating) {
            graphics.drawRegion(GameCanvas.bambooImage, frame * 17, 0, 17, 19, 0, x, y, Graphics.TOP | Graphics.LEFT);
            ++frame;
            if (frame >= 4) {
                frame = 0;
                animating = false;
                return 0;
            }
            return 1;
        }
        return 1;
    }

}

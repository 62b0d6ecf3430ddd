/*
 * A passive jewel whose apply turns off the board's full display and stamps the blackout start
 * time. Its own draw replaces the fixed description with three short messages shown in turn.
 */
package task_4;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class BlackJewelry extends PassiveJewelry {

    int messageIndex = 0;
    int tick = 0;

    BlackJewelry() {
        spriteIndex = 8;
        description = "Phần còn lại của hộp không hiển thị hình ảnh trong 5 giây.";
        red = 255;
        green = 255;
        blue = 255;
    }

    void apply(GameCanvas board) {
        System.out.println("I am JewelryBlack");
        // fullBoardShown goes off and blackoutStartTime is set to now, marking the start of this effect.
        board.fullBoardShown = false;
        board.blackoutStartTime = System.currentTimeMillis();
    }

    public void draw(Graphics graphics) {
        final int originX = 3;
        int originY = 194;
        // This uses the same layout as Jewelry.draw: a 12x12 icon at (3,194), with spriteIndex 8
        // cut from x 84 of the strip.
        graphics.drawRegion(GameCanvas.jewelImage, (spriteIndex - 1) * 12, 0, 12, 12, 0, originX, originY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(red, green, blue);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The description is overwritten on every call, so the constructor's text is replaced on
        // the first draw.
        switch (messageIndex) {
            case 0:
                description = "Con trỏ trong 3 tế bào có thể được nhìn thấy";
                break;
            case 1:
                description = "Ô còn lại không hiển thị";
                break;
            case 2:
                description = "5 giây.";
                break;
            default:
                break;
        }
        graphics.drawString(description, originX + 12 + 3, originY, Graphics.TOP | Graphics.LEFT);
        // Each message stays for 42 calls (old tick 0 to 41), then messageIndex goes 0, 1, 2 and
        // back to 0.
        if (tick++ > 40) {
            tick = 0;
            messageIndex = ++messageIndex % 3;
        }
    }

}

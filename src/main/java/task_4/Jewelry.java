/*
 * Base for the board jewels. Each subclass sets its sprite, text colour and description in its
 * constructor and supplies apply, which changes the GameCanvas. The static block builds one shared
 * instance of each of the eight into types.
 */
package task_4;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Jewelry {
    
    abstract void apply(GameCanvas board);

    int spriteIndex;
    int red, green, blue;
    String description;


    static Jewelry[] types = new Jewelry[8];

    boolean selected = false;
    static {
        types[0] = new GreenJewelry();
        types[1] = new RedJewelry();
        types[2] = new SaffronYellowJewelry();
        types[3] = new SmaltJewelry();
        types[4] = new AzuryJewelry();
        types[5] = new BlackJewelry();
        types[6] = new YellowJewelry();
        types[7] = new PurpleJewelry();
    }
    public void draw(Graphics graphics) {
        final int originX = 3;
        int originY = 194;
        // This cuts a 12x12 frame from a horizontal strip. spriteIndex counts from 1, so 3 starts
        // at x 24.
        graphics.drawRegion(GameCanvas.jewelImage, (spriteIndex - 1) * 12, 0,12, 12, 0, originX, originY, Graphics.TOP |Graphics.LEFT);
        graphics.setColor(red, green, blue);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The text starts 15 px right of the origin: the 12 px icon plus a 3 px gap.
        graphics.drawString(description, originX + 12 + 3, originY, Graphics.TOP | Graphics.LEFT);
    }

}

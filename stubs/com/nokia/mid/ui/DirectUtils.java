// Stands in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Offers only `getDirectGraphics`, unlike Nokia's `DirectUtils`, which also creates images.
 */
public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Only an exact `FLIP_HORIZONTAL` is mirrored. Other values, including combined
                // flips or rotations, draw the image unchanged, unlike Nokia's implementation.
                if (manipulation == FLIP_HORIZONTAL) {
                    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
                } else {
                    g.drawImage(img, x, y, anchor);
                }
            }
        };
    }
}

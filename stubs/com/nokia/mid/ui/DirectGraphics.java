// Stands in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Declares only `FLIP_HORIZONTAL` and `drawImage`, unlike Nokia's interface, which also has
 * rotations and pixel methods.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

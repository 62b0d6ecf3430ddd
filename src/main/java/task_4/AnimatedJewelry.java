/*
 * Rotates a status-bar display through the three GameCanvas.activeSlots, one jewel at a time. The
 * counters are static, so every animated jewel shares one rotation.
 */
package task_4;

import javax.microedition.lcdui.Graphics;

abstract class AnimatedJewelry extends Jewelry {
	
    static Jewelry current;
    static int frameCounter;
    static int currentIndex = 0;
    static AnimatedJewelry instance = null;
    
	
    public AnimatedJewelry() {
        instance = this;
    }

    public void drawCurrent(Graphics graphics) {
        current = GameCanvas.activeSlots[currentIndex];
        if (current != null) {
            current.draw(graphics);
            
            // Post-increment keeps a slot on screen for 152 calls (old values 0 to 151) before the
            // index moves on.
            if (frameCounter++ > 150) {
                frameCounter = 0;
                currentIndex = ++currentIndex % 3;
            }
        } else {
            // An empty slot is passed over at once, and nothing is drawn on that call.
            currentIndex = ++currentIndex % 3;
        }
    }
 
}

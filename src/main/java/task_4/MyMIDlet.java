/*
 * Entry point of the MIDlet. The first startApp stores itself in instance and shows a new
 * GameCanvas. Any later startApp call creates nothing.
 */
package task_4;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {
    public static MyMIDlet instance = null;

    protected void startApp() {
        if (instance == null) {
            instance = this;
            GameCanvas mainCanvas = new GameCanvas(instance);
            Display.getDisplay(instance).setCurrent(mainCanvas);

        }
    }

    /**
     * The display is cleared before notifyDestroyed tells the platform the MIDlet has ended.
     */
    protected void destroyApp(boolean unconditional) {
        Display.getDisplay(instance).setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {

    }

    public static void reset() {
    }
}

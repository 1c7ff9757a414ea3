package hg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start MIDlet: shows the game's canvas and runs its frame thread.
 */
public final class Main extends MIDlet {
    protected void startApp() {
        if (HG.instance == null) {
            HG.midlet = this;
            HG.instance = new HG();
            Display.getDisplay(this).setCurrent(HG.instance);
            new Thread(HG.instance).start();
        }
        HG.setPaused(false);
    }

    protected void pauseApp() {
        HG.setPaused(true);
    }

    protected void destroyApp(boolean unconditional) {
        HG.exit();
    }
}

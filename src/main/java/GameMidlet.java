/*
 * MIDlet entry point that builds the single Screen canvas, shows it when the app starts and
 * forwards pauses to it. It also holds global option flags, of which isOpenCriticalSlow and
 * autoFire are written and restored by SaveManager.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet
extends MIDlet {
    private static Screen canvas;
    private static Display display;
    /**
     * Set by the constructor so static code such as exitGame can reach the running MIDlet;
     * exitGame clears it.
     */
    public static GameMidlet instance = null;
    public static boolean isOpenCriticalSlow = true;
    public static boolean soundOn = false;
    public static boolean autoFire = false;

    public GameMidlet() {
        instance = this;
        canvas = new Screen();
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        this.notifyDestroyed();
    }

    public static void exitGame() {
        try {
            instance.destroyApp(true);
        }
        catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        instance.notifyDestroyed();
        instance = null;
    }
}

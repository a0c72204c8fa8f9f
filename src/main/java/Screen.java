/*
 * Runs the game as a full-screen canvas with its own frame thread. showNotify starts the thread,
 * and its run loop calls nextFrame about every frameMs milliseconds. nextFrame swaps in the intro,
 * menu or game world when nextScreen changes, latches the keys gathered since the last frame,
 * updates the current screen and paints it at once. Key callbacks on the UI thread and the frame
 * loop share the pending key masks under the canvas lock, and static readers such as isKeyPressed
 * report this frame's edges and the held mask.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Screen extends Canvas implements Runnable {
    public static Screen canvas;
    public static int width;
    public static int height;
    public static Font font;
    public static int lineHeight;
    public static int margin = 10;
    public static int tick;
    public static int frameMs = 80;
    public static boolean inputLocked;
    public static boolean debugMode;
    public static int nextScreen;
    public static int pointerX;
    public static int pointerY;
    static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;
    int pendingPressed;
    private int pendingReleased;
    private Drawable current;
    /**
     * Starts at -1 so it differs from nextScreen's default of 0, which makes the first frame load
     * the intro.
     */
    private int currentScreen = -1;
    private boolean paused;
    private boolean ready;
    private Thread thread;

    public Screen() {
        canvas = this;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
    }

    public final void run() {
        while (this.thread != null) {
            long start = System.currentTimeMillis();
            nextFrame();
            // Sleeps for the rest of the frame budget, but at least 10 ms: with frameMs 80, a 30
            // ms frame sleeps 50 ms and a 75 ms frame sleeps 10 ms, not 5.
            long wait = frameMs - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    final void nextFrame() {
        if (this.paused) {
            return;
        }
        if (nextScreen != this.currentScreen) {
            if (this.current != null) {
                this.current.release();
            }
            // ready stays false while the new screen loads, so paint draws nothing from a
            // half-loaded screen.
            this.ready = false;
            this.currentScreen = nextScreen;
            if (nextScreen == 0) {
                this.current = IntroScreen.getInstance(this);
            } else if (nextScreen == 1) {
                this.current = MenuScreen.getInstance(this);
            } else {
                this.current = GameWorld.getInstance(this);
            }
            this.current.load();
            this.ready = true;
        }
        // Copies and clears the pending masks under the same lock the key callbacks use. A key
        // event therefore lands in exactly one frame, and pressedKeys and releasedKeys hold only
        // the edges since the previous frame.
        synchronized (this) {
            pressedKeys = this.pendingPressed;
            releasedKeys = this.pendingReleased;
            this.pendingPressed = 0;
            this.pendingReleased = 0;
        }
        tick++;
        this.current.update();
        repaintNow();
    }

    protected final void paint(Graphics g) {
        if (this.ready) {
            this.current.paint(g);
        }
    }

    public static void repaintNow() {
        // repaint followed by serviceRepaints finishes the paint before the call returns, so each
        // frame is drawn before the loop sleeps.
        canvas.ready = true;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    protected final void keyPressed(int keyCode) {
        int flag = GraphicsUtil.keyToFlag(keyCode);
        synchronized (this) {
            this.pendingPressed |= flag;
            // The bit stays in heldKeys across frames until keyReleased clears it.
            heldKeys |= flag;
        }
    }

    protected final void keyReleased(int keyCode) {
        int flag = GraphicsUtil.keyToFlag(keyCode);
        synchronized (this) {
            this.pendingReleased |= flag;
            heldKeys &= ~flag;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Adds the camera offset, turning screen touch coordinates into world coordinates.
        pointerX = x + GameWorld.cameraX;
        pointerY = y + GameWorld.cameraY;
    }

    public static boolean isKeyPressed(int mask, boolean inGame, boolean blocked) {
        if (blocked || inGame && inputLocked) {
            return false;
        }
        int keys = pressedKeys;
        // With auto fire in game, bit 16 of the held mask counts as pressed on every frame it
        // stays held.
        if (inGame && GameMidlet.autoFire) {
            keys |= heldKeys & 16;
        }
        return (keys & mask) != 0;
    }

    public static boolean held(int mask, boolean blocked) {
        return !blocked && !inputLocked && (heldKeys & mask) != 0;
    }

    public static boolean released(int mask, boolean blocked) {
        return !blocked && !inputLocked && (releasedKeys & mask) != 0;
    }

    public static boolean isInputBlocked(boolean blocked) {
        return blocked || inputLocked;
    }

    public static boolean isAnyKeyPressed() {
        return pressedKeys != 0;
    }

    public final void pause() {
        // While paused, nextFrame returns at once, so tick and the screen stop until showNotify
        // clears the flag.
        this.paused = true;
        MusicPlayer.getInstance().stop();
    }

    protected final void hideNotify() {
        // Only tells the screen; the frame loop keeps running unless pause is also called.
        if (this.current != null) {
            this.current.onPause();
        }
    }

    protected final void showNotify() {
        // The thread starts only once; later calls only resume a paused screen.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
        if (this.paused) {
            this.paused = false;
            this.current.resume();
        }
    }

    public final void exit() {
        // Clearing thread ends run's while loop after its current frame.
        this.thread = null;
        GameMidlet.exitGame();
    }
}

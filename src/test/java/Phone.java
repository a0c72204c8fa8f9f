import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Test helper: starts GameMidlet as the phone does and runs the game's own frame loop one frame at a time. */
final class Phone {
    /**
     * Arrow, fire and soft-key codes. Digits and '#' are sent as their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameMidlet midlet;
    private static Graphics graphics;

    static void start() {
        midlet = new GameMidlet();
        // The image is sized from Screen.width and height, so it is made after the midlet.
        graphics = Image.createImage(Screen.width, Screen.height).getGraphics();
    }

    /**
     * Runs nextFrame and paint on the caller's thread in place of the run loop, so each frame
     * happens exactly when asked.
     */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            Screen.canvas.nextFrame();
            Screen.canvas.paint(graphics);
        }
    }

    /**
     * The press and the release land in separate frames, so the key is pressed for exactly one
     * frame.
     */
    static void press(int keyCode) {
        Screen.canvas.keyPressed(keyCode);
        frames(1);
        Screen.canvas.keyReleased(keyCode);
        frames(1);
    }

    /**
     * The key is held for count frames, plus one frame for the release.
     */
    static void hold(int keyCode, int count) {
        Screen.canvas.keyPressed(keyCode);
        frames(count);
        Screen.canvas.keyReleased(keyCode);
        frames(1);
    }

    /** Reads a field of the game that the test cannot name directly. */
    static Object get(Object owner, String name) {
        // A Class owner reads a static field with a null receiver. Any failure becomes a
        // RuntimeException.
        try {
            Class type = owner instanceof Class ? (Class) owner : owner.getClass();
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    static int number(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    /** From the start to the main menu, with sound on or off as asked at the splash. */
    static void toMenu(boolean sound) {
        start();
        frames(31);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        // Waits up to 100 frames for the splash to hand over, then 2 more so the menu is loaded.
        for (int i = 0; i < 100 && Screen.nextScreen == 0; i++) {
            frames(1);
        }
        frames(2);
    }
}

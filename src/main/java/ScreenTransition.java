/*
 * Runs a full-screen black wipe through static state: start locks input and hero action and resets
 * progress, update grows progress by speed, and render draws stripes, squares or two side panels
 * sized from progress. A cover wipe grows the black shapes and a reveal wipe shrinks them. Each
 * update after progress passes the cell size plus 2 lets the hero act, has the world release its
 * current entity and advances its events; only a reveal also ends the transition and unlocks
 * input.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenTransition {
    private static boolean active;
    private static boolean revealing;
    private static byte style;
    private static int progress;
    private static int speed;

    public static void start(boolean reveal, byte newStyle, int startSpeed) {
        active = true;
        revealing = reveal;
        style = newStyle;
        speed = startSpeed;
        progress = 0;
        GameWorld.hero.canAct = false;
        Screen.inputLocked = true;
    }

    public static void update() {
        if (!active) {
            return;
        }
        progress += speed;
        // E.g. style 2 with speed 3 reaches 18 on the sixth update, passing 15 + 2 = 17.
        if (progress > getCellSize() + 2) {
            if (revealing) {
                progress = 0;
                active = false;
                Screen.inputLocked = false;
            }
            GameWorld.hero.canAct = true;
            GameWorld.instance.release(GameWorld.instance.entity);
            GameWorld.instance.advanceEvents();
        }
    }

    /**
     * Width of a stripe for styles 0 and 1, side of a square for style 2 and half the screen for
     * style 3; any other style gives 0, so the wipe completes once progress passes 2.
     */
    private static int getCellSize() {
        int value = 0;
        switch (style) {
            case 0:
                value = 12;
                break;
            case 1:
                value = 12;
                break;
            case 2:
                value = 15;
                break;
            case 3:
                value = Screen.width / 2;
                break;
        }
        return value;
    }

    public static void render(Graphics g) {
        if (!active) {
            return;
        }
        if (active) {
            GraphicsUtil.resetClip(g);
            g.setColor(0);
            if (revealing) {
                g.setColor(0);
                switch (style) {
                    case 0:
                        // Each column is drawn cellSize - progress wide and shrinks to nothing;
                        // the extra column covers leftover width when the screen width isn't a
                        // multiple of 12.
                        for (int i = 0; i < (Screen.width / getCellSize()) + 1; i++) {
                            g.fillRect(i * getCellSize(), 0, getCellSize() - progress, Screen.height);
                        }
                        break;
                    case 1:
                        for (int i = 0; i < (Screen.height / getCellSize()) + 1; i++) {
                            g.fillRect(0, i * getCellSize(), Screen.width, getCellSize() - progress);
                        }
                        break;
                    case 2:
                        for (int col = 0; col < (Screen.width / getCellSize()) + 1; col++) {
                            for (int row = 0; row < (Screen.height / getCellSize()) + 1; row++) {
                                g.fillRect(col * getCellSize(), row * getCellSize(), getCellSize() - progress, getCellSize() - progress);
                            }
                        }
                        break;
                    case 3:
                        // The two panels draw back from the centre toward both edges as progress
                        // grows.
                        g.fillRect(0, 0, (Screen.width / 2) - progress, Screen.height);
                        g.fillRect((Screen.width / 2) + progress, 0, (Screen.width / 2) - progress, Screen.height);
                        break;
                }
            } else {
                g.setColor(0);
                switch (style) {
                    case 0:
                        // Each column fills from its left edge, growing by progress until it
                        // covers the cell.
                        for (int i = 0; i < (Screen.width / getCellSize()) + 1; i++) {
                            g.fillRect(i * getCellSize(), 0, progress, Screen.height);
                        }
                        break;
                    case 1:
                        for (int i = 0; i < (Screen.height / getCellSize()) + 1; i++) {
                            g.fillRect(0, i * getCellSize(), Screen.width, progress);
                        }
                        break;
                    case 2:
                        for (int col = 0; col < (Screen.width / getCellSize()) + 1; col++) {
                            for (int row = 0; row < (Screen.height / getCellSize()) + 1; row++) {
                                g.fillRect(col * getCellSize(), row * getCellSize(), progress, progress);
                            }
                        }
                        break;
                    case 3:
                        // Panels close in from both edges and meet at the centre when progress
                        // reaches half the width.
                        g.fillRect(0, 0, progress, Screen.height);
                        g.fillRect(Screen.width - progress, 0, progress, Screen.height);
                        break;
                }
            }
            GraphicsUtil.resetClip(g);
        }
    }
}

/*
 * Moves a sprite along a path of three straight segments and then back to its start, one step per
 * update. configure sets the image, start point and segment table and activates the sprite. update
 * walks the durations and directions arrays in lockstep and records each tick's movement in deltaX
 * and deltaY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OscillatingSprite implements Renderable {

    private Image image;
    public byte type;
    private int posX;

    private int posY;

    private int prevX;
    private int prevY;

    public int deltaX;

    public int deltaY;
    /**
     * Parallel arrays: entry i moves the sprite in directions[i] for durations[i] ticks, where
     * 1/-1 is right/left and 2/-2 is down/up.
     */
    private int[] durations = {4, 5, 6, 6, 5, 4};
    private int[] directions = {1, 1, 1, -1, -1, -1};
    private int remainingTicks;
    /**
     * Starts at -1 so the first update loads entry 0.
     */
    private int stepIndex = -1;
    private int speed = 2;
    private Bounds bounds = new Bounds();
    public boolean active;

    public OscillatingSprite(byte type) {
        this.type = type;
    }

    public final void update() {
        if (!active) {
            return;
        }
        // When a step's ticks run out, the next entry is loaded, wrapping from the last entry back
        // to 0.
        if (remainingTicks == 0) {
            stepIndex++;
            if (stepIndex > durations.length - 1) {
                stepIndex = 0;
            }
            remainingTicks = durations[stepIndex];
        }
        if (remainingTicks > 0) {
            remainingTicks--;
            if (directions[stepIndex] == 1) {
                posX += speed;
            } else if (directions[stepIndex] == -1) {
                posX -= speed;
            } else if (directions[stepIndex] == 2) {
                posY += speed;
            } else if (directions[stepIndex] == -2) {
                posY -= speed;
            }
        }
        // Movement made by this call; prevX and prevY keep the position for the next call.
        deltaX = posX - prevX;
        deltaY = posY - prevY;
        prevX = posX;
        prevY = posY;
    }

    public final void draw(Graphics g) {
        if (!active) {
            return;
        }
        g.drawImage(this.image, this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY, 0);
        g.setColor(16711680);
        GraphicsUtil.drawDebugRect(g, this.bounds);
    }

    public final Bounds getBounds() {
        // Only type 0 refreshes the box; for any other type the stored box is returned unchanged.
        if (this.type == 0) {
            this.bounds.x = this.posX + 3;
            this.bounds.y = this.posY + 4;
            this.bounds.width = 58;
            this.bounds.height = 16;
            this.bounds.type = 1;
        }
        return this.bounds;
    }

    public final void configure(Image image, int x, int y, int duration1, int direction1, int duration2,
            int direction2, int duration3, int direction3) {
        this.image = image;
        this.posX = x << 4;
        this.posY = y << 4;

        int dir1 = toDirection(direction1);

        int dir2 = toDirection(direction2);

        int dir3 = toDirection(direction3);
        // Turns a distance into ticks at speed units per tick: a duration1 of 3 gives (3<<4)/2 =
        // 24 ticks, covering 48 units on the same <<4 scale as the start position.
        int durationA = (duration1 << 4) / this.speed;

        int durationB = (duration2 << 4) / this.speed;

        int durationC = (duration3 << 4) / this.speed;

        // the path runs out through three segments and then back the same way
        this.durations = new int[]{durationA, durationB, durationC, durationC, durationB, durationA};

        this.directions = new int[]{dir1, dir2, dir3, -dir3, -dir2, -dir1};
        this.stepIndex = -1;
        this.active = true;
    }

    /**
     * Maps 1 to 4 onto up, down, left and right; any other value gives 0, so that segment uses up
     * its ticks without moving.
     */
    private static int toDirection(int value) {
        if (value == 1) {
            return -2;
        }
        if (value == 2) {
            return 2;
        }
        if (value == 3) {
            return -1;
        }
        return value == 4 ? 1 : 0;
    }
}

/*
 * Moves one image across the screen and wraps it around the edges, starting from a random
 * position. Callers alternate update and paint, and release drops the image, so neither may run
 * afterwards. Wrapping uses the image size, so a sprite reappears only once fully off screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
    private byte type;
    private Image image;
    private int posX;
    private int posY;

    public Actor(byte type, Image image) {
        this.type = type;
        this.image = image;
        this.posX = GraphicsUtil.randomBelow(Screen.width);
        this.posY = GraphicsUtil.randomBelow(Screen.height);
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void update() {
        // Type 0 drifts left one pixel per update; any other type moves diagonally down-left two
        // pixels.
        if (this.type == 0) {
            this.posX--;
        } else {
            this.posX -= 2;
            this.posY += 2;
        }
        if (this.posX + this.image.getWidth() < 0) {
            this.posX = Screen.width;
        }
        if (this.posY > Screen.height) {
            this.posY = -this.image.getHeight();
        }
    }

    public final void paint(Graphics g) {
        g.drawImage(this.image, this.posX, this.posY, 0);
    }

    public final void release() {
        this.image = null;
    }
}

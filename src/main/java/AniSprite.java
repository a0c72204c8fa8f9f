/*
 * Animated projectile drawn from one shared animation, which damages and stuns the hero on
 * contact. update works in a fixed order: it advances the frame on even ticks, then runs the hero
 * hit test, then counts down waitFrames, and only then moves the sprite by type. Type 1 homes on
 * the hero for a fixed number of updates and then flies straight until it leaves the map area;
 * type 2 homes on the hero for as long as it stays active, with a random extra step. render draws
 * the current frame relative to the camera, and both update and render do nothing once active is
 * false.
 */
import javax.microedition.lcdui.Graphics;

public final class AniSprite {
    /**
     * Shared by every instance; the first constructor call loads it from a resource path and later
     * calls reuse it.
     */
    public static AniData animData;
    private byte type;
    private int posX;
    private int posY;
    private short frame;
    private byte speed;
    private byte dx;
    private byte dy;
    public boolean active = false;
    private Bounds hitBox;
    private int attack;
    /**
     * Number of update calls during which the sprite still animates and can hit the hero but does
     * not move; no method in this class sets it.
     */
    public int waitFrames;
    /**
     * Counts the homing updates of type 1; activate resets it so a reused sprite homes again.
     */
    private short timer;

    public AniSprite(byte type, byte variant, int attack) {
        this.type = type;
        this.speed = 1;
        this.attack = attack;
        this.timer = 0;
        if (AniSprite.animData == null) {
            AniSprite.animData = new AniData("/magic/heiqiu.ani");
        }
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void activate(boolean flag) {
        this.active = true;
        this.timer = 0;
    }

    /**
     * Takes the current frame's rectangle from animation 0 and shifts it by the sprite position,
     * giving the world-space box used for the hero hit test and the off-map test.
     */
    private Bounds createHitBox() {
        this.hitBox = AniData.getFrameRect(animData, 0, this.frame, false);
        this.hitBox.translate(this.posX, this.posY);
        return this.hitBox;
    }

    public final void update() {
        if (!this.active) {
            return;
        }
        // Frames change only on even ticks, so each frame shows for two ticks; after the last
        // frame of animation 0 it wraps to frame 0.
        if (Screen.tick % 2 == 0) {
            if (this.frame < AniData.getFrameCount(animData, 0) - 1) {
                ++this.frame;
            } else {
                this.frame = 0;
            }
        }
        // The hit test runs before the waitFrames countdown, so a waiting sprite still hurts. A
        // hit clears active, so the damage is applied once per activation.
        if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(GameWorld.hero.getBodyRect(), this.createHitBox())) {
            this.active = false;
            GameWorld.hero.enterStunned(5, 1, 0);
            GameWorld.hero.takeDamage(this.attack);
        }
        if (this.waitFrames > 0) {
            --this.waitFrames;
            return;
        }
        switch (this.type) {
            case 1: {
                // With speed 1, timer takes the values 1 to 77 over the first 77 moving updates,
                // each stepping 1 pixel per axis toward the hero; from the 78th update on, the
                // sprite moves by the stored dx and dy of plus or minus 2.
                ++this.timer;
                if (this.timer < 78) {
                    if (this.posX != GameWorld.hero.posX) {
                        if (GameWorld.hero.posX - this.posX > 0) {
                            this.posX+=speed;
                            // dx and dy keep the last homing direction at speed + 1 for the flight
                            // phase; an axis already level with the hero keeps its earlier value,
                            // which is 0 if it was never set.
                            this.dx = (byte)(this.speed + 1);
                            // Clamping lands the sprite exactly on the hero's coordinate instead
                            // of stepping past it and back.
                            if (this.posX > GameWorld.hero.posX) {
                                this.posX = GameWorld.hero.posX;
                            }
                        } else {
                            this.posX-=speed;
                            this.dx = (byte)(0 - (this.speed + 1));
                            if (this.posX < GameWorld.hero.posX) {
                                this.posX = GameWorld.hero.posX;
                            }
                        }
                    }
                    if (this.posY != GameWorld.hero.posY) {
                        if (GameWorld.hero.posY - this.posY > 0) {
                            this.posY+=speed;
                            this.dy = (byte)(this.speed + 1);
                            if (this.posY > GameWorld.hero.posY) {
                                this.posY = GameWorld.hero.posY;
                            }
                        } else {
                            this.posY-=speed;
                            this.dy = (byte)(0 - (this.speed + 1));
                            if (this.posY < GameWorld.hero.posY) {
                                this.posY = GameWorld.hero.posY;
                            }
                        }
                    }
                } else {
                    this.posX += this.dx;
                    this.posY += this.dy;
                    // Deactivates once fully outside the area: left of the locked camera edge,
                    // right of the map width, above 0 or below the map height, each margin widened
                    // by the hit box size.
                    if (this.posX < GameWorld.instance.lockedCameraX - this.createHitBox().width || this.posX > GameWorld.map.mapWidth + this.createHitBox().width || this.posY < 0 - this.createHitBox().height || this.posY > GameWorld.map.mapHeight + this.createHitBox().height) {
                        this.active = false;
                    }
                }
                return;
            }
            case 2: {
                // Each axis step is speed plus randomMod(2), then clamped to the hero's
                // coordinate.
                if (this.posX != GameWorld.hero.posX) {
                    if (GameWorld.hero.posX - this.posX > 0) {
                        this.posX += this.speed + GraphicsUtil.randomMod(2);
                        if (this.posX > GameWorld.hero.posX) {
                            this.posX = GameWorld.hero.posX;
                        }
                    } else {
                        this.posX -= this.speed + GraphicsUtil.randomMod(2);
                        if (this.posX < GameWorld.hero.posX) {
                            this.posX = GameWorld.hero.posX;
                        }
                    }
                }
                if (this.posY != GameWorld.hero.posY) {
                    if (GameWorld.hero.posY - this.posY > 0) {
                        this.posY += this.speed + GraphicsUtil.randomMod(2);
                        if (this.posY > GameWorld.hero.posY) {
                            this.posY = GameWorld.hero.posY;
                            return;
                        }
                    } else {
                        this.posY -= this.speed + GraphicsUtil.randomMod(2);
                        if (this.posY < GameWorld.hero.posY) {
                            this.posY = GameWorld.hero.posY;
                        }
                    }
                }
            }
        }
    }

    public final void render(Graphics graphics) {
        if (!this.active) {
            return;
        }
        // World position minus the camera offset gives the screen position.
        AniData.draw(graphics, animData, this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY, 0, this.frame, false);
    }
}

/*
 * Drives one enemy per instance: spawn places it with patrol bounds and activates it, update runs
 * its behaviour for that kind, paint draws it relative to the camera, and takeDamage applies hits
 * from a Fighter. Kinds 1 and 2 chase the hero directly inside update, while kinds 0 and 3 to 8
 * share updateMovement, a state machine over state 0 (walk), 1 (attack animation) and 2 (hit
 * shake). Per-kind geometry is loaded once while needsInit is set. Projectiles come from attack
 * into attackEffect, and an idle hero who touches one takes attackPower.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy implements Renderable {
    /**
     * Shared by every enemy; while true, update returns before any timer, cooldown or effect
     * advances.
     */
    public static boolean paused;
    public boolean canAttack;
    public AniData animation;
    public int kind;
    public int state;
    public int frame;
    public int hp;
    public int maxHp;
    public int attackPower;
    public int expValue;
    public int soulCount;
    public int dropType;
    /**
     * Recomputed on each update as 6 when the world's ready flag is set and 1 otherwise; update
     * proceeds only on ticks of Screen.tick divisible by it.
     */
    byte updateInterval;
    public boolean active;
    /**
     * False while posX lies 64 pixels or more beyond either side of the camera view; paint draws
     * nothing then, and update stops after the culling check.
     */
    private boolean onScreen;
    public boolean facingLeft;
    public int posX;
    public int posY;
    private Bounds bounds;
    /**
     * Rebuilt from the current frame's box on each processed update, in world coordinates; kind 2
     * steers by its centre, turnAround shifts by its width and soul drops spawn around its centre.
     */
    public Bounds bodyBox;
    public Bounds shadowBox;
    /**
     * Patrol limits from spawn; updateMovement walks toward leftBound - bodyOffsetX or rightBound
     * + bodyOffsetX.
     */
    private int leftBound;
    private int rightBound;
    /**
     * While positive, update only counts it down and does nothing else; isReady is true only when
     * it is zero.
     */
    private int pauseTimer;
    /**
     * Counts processed updates; its low bits are masked with stopMask to skip walking on some
     * updates.
     */
    private int tick;
    private int[] cooldowns;
    private boolean hurtPending;
    private int frontReach;
    private int backReach;
    private int bodyWidth;
    private int bodyOffsetX;
    private int bodyHeight;
    private int attackHeight;
    /**
     * Amount posX moves when updateMovement turns the enemy, set to bodyOffsetX + bodyWidth.
     */
    private int flipShift;
    private int idleTime;
    private int restTime;
    /**
     * reverseOffset and turnRange bound the zone behind the enemy, measured from posX, where a
     * hero makes it turn around and attack.
     */
    private int reverseOffset;
    private int turnRange;
    private int moveSpeed;
    /**
     * When nonzero, walking is skipped on updates where tick & stopMask is nonzero; with 1 the
     * enemy walks only on even ticks.
     */
    private int stopMask;
    /**
     * The enemy turns at a patrol bound only while its frame equals this value.
     */
    private int turnFrame;
    private boolean needsInit;
    /**
     * When true, advanceFrame wraps to frame 1 instead of 0, so the rest at frame 0 in
     * updateMovement never starts.
     */
    private boolean repeats;
    /**
     * Shared countdown: idle delay in state 0, hit shake length in state 2 and, for kind 1, the
     * wait before leaving state 2.
     */
    private int waitTimer;
    /**
     * Set by takeDamage; kinds 0, 1 and 3 turn it into state 2 on their next update.
     */
    private boolean hitRequested;
    /**
     * Kind 8 counts finished attack animations here; only every fourth one fires a projectile.
     */
    private byte hitCount;
    public static short[] hpTable;
    public static short[] attackValueTable;
    public static short[] expTable;
    public static byte[] coefficients;
    public static byte[] strongCoefficients;
    public static int typeCount;
    public static String[] labels;
    private Sprite attackEffect;
    /**
     * Toggles between 0 and 1 during state 2 and is added to the drawn y, so the sprite jitters by
     * one pixel.
     */
    private int shakeY;
    private int attackCooldown;
    /**
     * Set to 10 by stun for kind 1 and counted down one per update while kind 1 is moving.
     */
    public short bashTimer;

    public Enemy() {
        this.cooldowns = new int[]{10, 7, 12, 7, 7, 7, 7, 7, 7, 7};
        this.needsInit = true;
        this.repeats = false;
    }

    public Enemy(GameWorld unused, byte startKind) {
        this.cooldowns = new int[]{10, 7, 12, 7, 7, 7, 7, 7, 7, 7};
        this.needsInit = true;
        this.repeats = false;
        this.kind = startKind;
        this.active = false;
        this.bodyBox = new Bounds();
    }

    public final void setState(int newState) {
        // Setting the current state again changes nothing, so a running animation isn't restarted;
        // a real change rewinds to frame 0.
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        this.frame = 0;
    }

    public void paint(Graphics g) {
        if (!this.active || !this.onScreen) {
            return;
        }
        // World position minus the camera gives screen coordinates; shakeY adds the hit jitter.
        AniData.draw(g, this.animation, getScreenX(), ((this.posY - GameWorld.cameraY) + this.shakeY), this.state, this.frame, this.facingLeft);
        if (this.attackEffect != null) {
            this.attackEffect.draw(g);
        }
    }

    public final void update() {
        if (!this.active || paused) {
            return;
        }
        // pauseTimer freezes the enemy fully, including the cooldown and the attack effect, until
        // it reaches zero.
        if (this.pauseTimer > 0) {
            this.pauseTimer--;
            return;
        }
        // With the world ready, behaviour runs only every sixth tick, e.g. tick 12 runs and ticks
        // 13 to 17 return here; otherwise it runs each tick.
        if (GameWorld.instance.ready) {
            this.updateInterval = 6;
        } else {
            this.updateInterval = 1;
        }
        if (Screen.tick % this.updateInterval != 0) {
            return;
        }
        // Enemies more than 64 pixels outside the view are culled: no movement, no attack and no
        // effect update.
        if (this.posX <= GameWorld.cameraX - 64 || this.posX >= GameWorld.cameraX + GameWorld.viewWidth + 64) {
            this.onScreen = false;
            return;
        }
        this.onScreen = true;
        this.tick++;
        this.bodyBox = AniData.getBoxRect(this.animation, this.state, this.frame, this.facingLeft);
        this.bodyBox.translate(this.posX, this.posY);
        // Each processed update lowers the cooldown by one, so 50 means 50 processed updates
        // before the next attack.
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        switch (this.kind) {
            case 1:
                // After a hit, kind 1 stays in state 2 for waitTimer updates and does nothing
                // else, then returns to state 0.
                if (this.waitTimer > 0) {
                    this.waitTimer--;
                    if (this.waitTimer <= 0) {
                        setState(0);
                    }
                } else {
                    if (this.bashTimer > 0) {
                        this.bashTimer = (short) (this.bashTimer - 1);
                    }
                    // Without facingLeft it flies toward smaller x at 5 per update; once more than
                    // 20 pixels past either screen edge it turns.
                    if (!this.facingLeft) {
                        this.posX -= 5;
                        if (getScreenX() < -20) {
                            turnAround();
                        }
                    } else {
                        this.posX += 5;
                        if (getScreenX() > Screen.width + 20) {
                            turnAround();
                        }
                    }
                    // Pulls posY 4 pixels toward the band from hero.posY - 40 to hero.posY - 25,
                    // e.g. with the hero at 200 a posY of 150 becomes 154.
                    if (this.posY < (GameWorld.hero.posY - 50) + 10) {
                        this.posY += 4;
                    } else if (this.posY > GameWorld.hero.posY - 25) {
                        this.posY -= 4;
                    }
                    // Fires only when posY lies strictly inside the hero body's vertical span and
                    // the hero is more than 30 pixels ahead in the direction of travel.
                    if (this.canAttack && this.attackCooldown <= 0 && this.posY > GameWorld.hero.getBodyRect().y && this.posY < GameWorld.hero.getBodyRect().y + GameWorld.hero.getBodyRect().height) {
                        if (this.facingLeft && this.posX < GameWorld.hero.getBodyRect().x - 30) {
                            attack();
                        } else if (!this.facingLeft && this.posX > GameWorld.hero.getBodyRect().x + GameWorld.hero.getBodyRect().width + 30) {
                            attack();
                        }
                    }
                    // State 1 stops one frame before the last, then returns to state 0 and turns
                    // when randomBelow(3) returns 1.
                    if (this.state == 1) {
                        this.frame++;
                        if (this.frame >= AniData.getFrameCount(this.animation, this.state) - 1) {
                            setState(0);
                            if (GraphicsUtil.randomBelow(3) == 1) {
                                turnAround();
                            }
                        }
                    } else {
                        advanceFrame();
                    }
                    // A pending stun plays state 1 and knocks the enemy back by randomBelow(5) +
                    // 10 pixels against its direction of travel.
                    if (this.hurtPending) {
                        this.hurtPending = false;
                        setState(1);
                        if (this.facingLeft) {
                            this.posX -= GraphicsUtil.randomBelow(5) + 10;
                        } else {
                            this.posX += GraphicsUtil.randomBelow(5) + 10;
                        }
                    }
                    // Checked after the stun, so a stun and a hit in the same update end in state
                    // 2 with a wait of 2 updates.
                    if (this.hitRequested) {
                        this.hitRequested = false;
                        this.waitTimer = 2;
                        setState(2);
                    }
                }
                break;
            case 2:
                // Closes 1 pixel per update toward the hero's body centre in x, and when
                // randomBelow(4) is 0 moves its centre 1 pixel toward hero.posY - 60.
                int cx = this.bodyBox.getCenterX();
                if (cx < GameWorld.hero.getBodyCenterX()) {
                    this.posX++;
                } else if (cx > GameWorld.hero.getBodyCenterX()) {
                    this.posX--;
                }
                if (GraphicsUtil.randomBelow(4) == 0) {
                    int cy = this.bodyBox.getCenterY();
                    if (cy < (GameWorld.hero.posY - 50) - 10) {
                        this.posY++;
                    } else if (cy > (GameWorld.hero.posY - 50) - 10) {
                        this.posY--;
                    }
                }
                advanceFrame();
                break;
            case 3:
            case 0:
                updateStanding();
                break;
            case 4:
                // Loads this kind's reach and size values once; derived values use the same
                // formulas in every kind, e.g. here flipShift 8 + 25 = 33, reverseOffset 24 + 8 -
                // 2 = 30 and turnRange 33 + 12 = 45.
                if (this.needsInit) {
                    this.backReach = 2;
                    this.bodyWidth = 25;
                    this.bodyOffsetX = 8;
                    this.bodyHeight = 24;
                    this.frontReach = 12;
                    this.attackHeight = 28;
                    this.idleTime = 4;
                    this.restTime = 4;
                    this.flipShift = this.bodyOffsetX + this.bodyWidth;
                    this.reverseOffset = (this.bodyHeight + this.bodyOffsetX) - this.backReach;
                    this.turnRange = this.flipShift + this.frontReach;
                    this.needsInit = false;
                    this.repeats = false;
                    this.stopMask = 1;
                    this.turnFrame = 0;
                }
                // Stands still while the current frame is 5 and walks 2 per step otherwise.
                if (this.frame == 5) {
                    this.moveSpeed = 0;
                } else {
                    this.moveSpeed = 2;
                }
                updateMovement();
                break;
            case 5:
                if (this.needsInit) {
                    this.backReach = 4;
                    this.bodyWidth = 24;
                    this.bodyOffsetX = 8;
                    this.bodyHeight = 26;
                    this.frontReach = 90;
                    this.attackHeight = 16;
                    this.idleTime = 4;
                    this.restTime = 4;
                    this.moveSpeed = 6;
                    this.flipShift = this.bodyOffsetX + this.bodyWidth;
                    this.reverseOffset = (this.bodyHeight + this.bodyOffsetX) - this.backReach;
                    this.turnRange = this.flipShift + this.frontReach;
                    this.needsInit = false;
                    this.repeats = false;
                    this.stopMask = 1;
                    this.turnFrame = 0;
                }
                updateMovement();
                // The frame is still 0 only on the update where updateMovement has just entered
                // state 1, so one effect from sheet 9 starts 32 pixels above posY per attack.
                if (this.state == 1 && this.frame == 0) {
                    this.attackEffect = spawnEffect((byte) 9, Sprite.sheetNames[9]);
                    this.attackEffect.reset(this.posX, this.posY - 32, (byte) 109, this.facingLeft);
                    break;
                }
                break;
            case 6:
                if (this.needsInit) {
                    this.backReach = 1;
                    this.bodyWidth = 26;
                    this.bodyOffsetX = 10;
                    this.bodyHeight = 26;
                    this.frontReach = 23;
                    this.attackHeight = 29;
                    this.idleTime = 4;
                    this.restTime = 2;
                    this.flipShift = this.bodyOffsetX + this.bodyWidth;
                    this.reverseOffset = (this.bodyHeight + this.bodyOffsetX) - this.backReach;
                    this.turnRange = this.flipShift + this.frontReach;
                    this.needsInit = false;
                    this.repeats = false;
                    this.stopMask = 1;
                    this.turnFrame = 0;
                }
                if (this.frame == 5) {
                    this.moveSpeed = 0;
                } else {
                    this.moveSpeed = 4;
                }
                // Kind 6 also lowers its cooldown here as well as at the top of update, so it
                // drops by two per processed update.
                if (this.attackCooldown > 0) {
                    this.attackCooldown--;
                }
                updateMovement();
                break;
            case 7:
                if (this.needsInit) {
                    this.backReach = 11;
                    this.bodyWidth = 33;
                    this.bodyOffsetX = 16;
                    this.bodyHeight = 32;
                    this.frontReach = 16;
                    this.attackHeight = 29;
                    this.idleTime = 4;
                    this.restTime = 2;
                    this.flipShift = this.bodyOffsetX + this.bodyWidth;
                    this.reverseOffset = (this.bodyHeight + this.bodyOffsetX) - this.backReach;
                    this.turnRange = this.flipShift + this.frontReach;
                    this.needsInit = false;
                    this.repeats = false;
                    this.stopMask = 1;
                    this.turnFrame = 0;
                }
                if (this.frame == 5) {
                    this.moveSpeed = 0;
                } else {
                    this.moveSpeed = 4;
                }
                updateMovement();
                break;
            case 8:
                // Largest body: flipShift 30 + 66 = 96, reverseOffset 69 + 30 - 24 = 75 and
                // turnRange 96 + 20 = 116.
                if (this.needsInit) {
                    this.backReach = 24;
                    this.bodyWidth = 66;
                    this.bodyOffsetX = 30;
                    this.bodyHeight = 69;
                    this.frontReach = 20;
                    this.attackHeight = 30;
                    this.idleTime = 4;
                    this.restTime = 4;
                    this.moveSpeed = 4;
                    this.flipShift = this.bodyOffsetX + this.bodyWidth;
                    this.reverseOffset = (this.bodyHeight + this.bodyOffsetX) - this.backReach;
                    this.turnRange = this.flipShift + this.frontReach;
                    this.needsInit = false;
                    this.repeats = false;
                    this.stopMask = 1;
                    this.turnFrame = 0;
                }
                updateMovement();
                break;
        }
        // Advances the live projectile; when it overlaps an idle hero, the hero is pushed by the
        // horizontal gap, takes attackPower and the projectile dies, but an effect with action 106
        // causes none of this here.
        if (this.attackEffect != null) {
            this.attackEffect.update();
            if (this.attackEffect.alive && GameWorld.hero.isIdle()) {
                int overlap = GraphicsUtil.overlapDepth(GameWorld.hero.getBodyRect(), this.attackEffect.getBounds());
                if (this.attackEffect.action != 106 && overlap != 0) {
                    int hx = GraphicsUtil.horizontalGap(GameWorld.hero.getBodyRect(), this.attackEffect.getBounds());
                    GameWorld.hero.flinch(hx);
                    GameWorld.hero.takeDamage(this.attackPower);
                    if (this.attackEffect.action != 106) {
                        this.attackEffect.alive = false;
                    }
                }
            }
        }
    }

    /**
     * Setup for kinds 0 and 3: a 55-pixel body with looping walk frames, no skipped ticks and
     * turning on frame 1; flipShift and reverseOffset both come to 55 and turnRange to 65. A hit
     * request becomes state 2 with waitTimer 8 before movement runs.
     */
    private void updateStanding() {
        if (this.needsInit) {
            this.backReach = 0;
            this.bodyWidth = 55;
            this.bodyOffsetX = 0;
            this.bodyHeight = 55;
            this.frontReach = 10;
            this.attackHeight = 12;
            this.idleTime = 4;
            this.restTime = 0;
            this.moveSpeed = 4;
            this.flipShift = this.bodyOffsetX + this.bodyWidth;
            this.reverseOffset = (this.bodyHeight + this.bodyOffsetX) - this.backReach;
            this.turnRange = this.flipShift + this.frontReach;
            this.needsInit = false;
            this.repeats = true;
            this.stopMask = 0;
            this.turnFrame = 1;
        }
        if (this.hitRequested) {
            this.hitRequested = false;
            this.waitTimer = 8;
            setState(2);
        }
        updateMovement();
    }

    /**
     * Steps the state machine once: state 0 waits out waitTimer, then attacks a hero in front or
     * behind, walks toward the patrol bound and may fire a ranged attack; state 1 plays the attack
     * animation; state 2 shakes until waitTimer runs out.
     */
    private void updateMovement() {
        if (this.state == 0) {
            // Reads before decrementing, so state 0 acts only once waitTimer was 0 or less, e.g.
            // restTime 4 gives four idle updates between walk cycles.
            int remaining = this.waitTimer;
            this.waitTimer--;
            if (remaining > 0) {
                return;
            }
            // Without facingLeft the enemy walks toward smaller x, so its front zone runs from
            // posX - frontReach to posX + backReach.
            if (!this.facingLeft) {
                if (isHitting(this.posX - this.frontReach, this.posX + this.backReach, this.attackHeight)) {
                    setState(1);
                    return;
                }
                // A hero in the zone behind makes the enemy turn, shift by flipShift and attack in
                // one step.
                if (isHitting(this.posX + this.reverseOffset, this.posX + this.turnRange, this.attackHeight)) {
                    setState(1);
                    this.facingLeft = true;
                    this.posX += this.flipShift;
                    return;
                }
                // With stopMask 1, odd ticks skip walking, so the effective speed is half of
                // moveSpeed.
                if (this.stopMask != 0 && (this.tick & this.stopMask) != 0) {
                    return;
                }
                int atEdge = 0;
                int step = this.moveSpeed;
                // Walks toward leftBound - bodyOffsetX by moveSpeed, clamping on the last step,
                // e.g. posX 105, target 100, step 4 lands on 100; atEdge is only set on the update
                // after arriving.
                int target = this.leftBound - this.bodyOffsetX;
                if (this.posX == target) {
                    atEdge = 1;
                } else if (this.posX > target + step) {
                    this.posX -= step;
                } else {
                    this.posX = target;
                }
                // Turning waits for turnFrame, so the enemy can stand at the bound for several
                // updates.
                if (atEdge != 0 && this.frame == this.turnFrame) {
                    this.facingLeft = true;
                    this.posX += this.flipShift;
                }
            } else {
                if (isHitting(this.posX - this.backReach, this.posX + this.frontReach, this.attackHeight)) {
                    setState(1);
                    return;
                }
                if (isHitting(this.posX - this.turnRange, this.posX - this.reverseOffset, this.attackHeight)) {
                    setState(1);
                    this.facingLeft = false;
                    this.posX -= this.flipShift;
                    return;
                }
                if (this.stopMask != 0 && (this.tick & this.stopMask) != 0) {
                    return;
                }
                int atEdge = 0;
                int step = this.moveSpeed;
                // Mirror of the left walk: the target is rightBound + bodyOffsetX and turning
                // shifts posX back by flipShift.
                int target = this.rightBound + this.bodyOffsetX;
                if (this.posX == target) {
                    atEdge = 1;
                } else if (this.posX < target - step) {
                    this.posX += step;
                } else {
                    this.posX = target;
                }
                if (atEdge != 0 && this.frame == this.turnFrame) {
                    this.facingLeft = false;
                    this.posX -= this.flipShift;
                }
            }
            // A longer probe, up to 50 pixels ahead, also starts an attack and spawns a projectile
            // when the cooldown allows, except for kind 4.
            if (this.canAttack && this.attackCooldown <= 0 && this.kind != 4) {
                if (this.facingLeft) {
                    if (isHitting(this.posX - this.backReach, this.posX + 50, this.attackHeight)) {
                        setState(1);
                        attack();
                    }
                } else if (isHitting(this.posX - 50, this.posX + this.backReach, this.attackHeight)) {
                    setState(1);
                    attack();
                }
            }
            // When the walk cycle wraps to frame 0, the enemy then rests for restTime updates.
            advanceFrame();
            if (this.frame == 0) {
                this.waitTimer = this.restTime;
                return;
            }
            return;
        }
        // Advances to the last frame, then returns to state 0 on the following update; waitTimer
        // is set to idleTime on every state 1 update, so the first state 0 update after an attack
        // waits.
        if (this.state == 1) {
            boolean finished = false;
            if (this.frame < AniData.getFrameCount(this.animation, this.state) - 1) {
                this.frame++;
            } else {
                finished = true;
            }
            if (finished) {
                // Kind 8 launches its projectile only after every fourth finished attack
                // animation, then the counter starts over.
                if (this.kind == 8 && this.hitCount < 4) {
                    this.hitCount = (byte) (this.hitCount + 1);
                    if (this.hitCount >= 4) {
                        attack();
                        this.hitCount = 0;
                    }
                }
                setState(0);
            }
            this.waitTimer = this.idleTime;
            return;
        }
        if (this.state == 2) {
            boolean finished = false;
            // Decrements first, so waitTimer 8 gives 7 shaking updates; shakeY is cleared at the
            // end so paint is not left offset.
            this.waitTimer--;
            if (this.waitTimer > 0) {
                if (this.shakeY == 0) {
                    this.shakeY = 1;
                } else {
                    this.shakeY = 0;
                }
            } else {
                finished = true;
            }
            if (finished) {
                this.shakeY = 0;
                setState(0);
            }
        }
    }

    /**
     * Replaces attackEffect with a new Sprite of the given type and loads the shared sheet for
     * that type the first time it is needed; later spawns reuse the loaded AniData.
     */
    private Sprite spawnEffect(byte type, String spriteName) {
        this.attackEffect = null;
        this.attackEffect = new Sprite(type);
        if (Sprite.sheets[type] == null) {
            Sprite.sheets[type] = new AniData(spriteName);
        }
        return this.attackEffect;
    }

    /**
     * Starts the projectile and cooldown for this kind; kinds 2, 4, 5 and any kind beyond 8 spawn
     * nothing, and every kind except 8 places the new sprite only while its alive flag is false.
     */
    private void attack() {
        if (!this.canAttack) {
            return;
        }
        switch (this.kind) {
            case 0:
                this.attackCooldown = 50;
                this.attackEffect = spawnEffect((byte) 10, Sprite.sheetNames[10]);
                if (!this.attackEffect.alive) {
                    this.attackEffect.reset(this.posX, this.posY - 10, (byte) 100, this.facingLeft);
                    return;
                }
                return;
            case 1:
                this.attackCooldown = 100;
                this.attackEffect = spawnEffect((byte) 11, Sprite.sheetNames[11]);
                if (!this.attackEffect.alive) {
                    this.attackEffect.reset(this.posX, this.posY, (byte) 101, this.facingLeft);
                    return;
                }
                return;
            case 2:
            default:
                return;
            case 3:
                this.attackCooldown = 50;
                this.attackEffect = spawnEffect((byte) 12, Sprite.sheetNames[12]);
                if (!this.attackEffect.alive) {
                    this.attackEffect.reset(this.posX, this.posY, (byte) 103, this.facingLeft);
                    return;
                }
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                this.attackCooldown = 100;
                this.attackEffect = spawnEffect((byte) 13, Sprite.sheetNames[13]);
                if (!this.attackEffect.alive) {
                    this.attackEffect.reset(this.posX, this.posY - 20, (byte) 106, this.facingLeft);
                    // Kind 6 also sets the hero's inputBlocked; takeDamage clears it when a kind 6
                    // enemy dies and the shooter has it set.
                    GameWorld.hero.inputBlocked = true;
                    return;
                }
                return;
            case 7:
                this.attackCooldown = 50;
                this.attackEffect = spawnEffect((byte) 14, Sprite.sheetNames[14]);
                if (!this.attackEffect.alive) {
                    if (this.facingLeft) {
                        this.attackEffect.reset(this.posX + 20, this.posY - 20, (byte) 107, this.facingLeft);
                    } else {
                        this.attackEffect.reset(this.posX - 20, this.posY - 20, (byte) 107, this.facingLeft);
                    }
                    this.attackEffect.counter = 10;
                    return;
                }
                return;
            case 8:
                // Kind 8 sets no cooldown and places its projectile unconditionally; its pacing
                // comes from hitCount.
                this.attackEffect = spawnEffect((byte) 15, Sprite.sheetNames[15]);
                this.attackEffect.reset(this.posX, this.posY - 20, (byte) 108, this.facingLeft);
                return;
        }
    }

    /**
     * Tests an idle hero against a horizontal span at one height: posY - verticalRange must fall
     * within the hero's body, from hero.posY up by getBodyHeight, and [minX, maxX] must overlap
     * the body width centred on getBodyCenterX. E.g. centre 100 and width 20 cover 90 to 110, so
     * the span 105 to 130 hits and 111 to 130 misses.
     */
    private boolean isHitting(int minX, int maxX, int verticalRange) {
        if (!GameWorld.hero.isIdle()) {
            return false;
        }
        int hitY = this.posY - verticalRange;
        if (hitY <= GameWorld.hero.posY && hitY >= GameWorld.hero.posY - GameWorld.hero.getBodyHeight()) {
            if (minX > GameWorld.hero.getBodyCenterX() + (GameWorld.hero.getBodyWidth() / 2)) {
                return false;
            }
            if (maxX < GameWorld.hero.getBodyCenterX() - (GameWorld.hero.getBodyWidth() / 2)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Flips direction and shifts posX by the current bodyBox width, toward larger x when now
     * facing left and toward smaller x otherwise.
     */
    private void turnAround() {
        this.facingLeft = !this.facingLeft;
        this.posX += this.facingLeft ? this.bodyBox.width : -this.bodyBox.width;
    }

    /**
     * Sets position, patrol bounds and direction, then activates; onScreen stays false until the
     * first processed update finds the enemy near the view.
     */
    public final void spawn(int spawnX, int spawnY, int leftBound, int rightBound, int spawnMinY, int spawnMaxY) {
        this.posX = spawnX;
        this.posY = spawnY;
        this.leftBound = leftBound;
        this.rightBound = rightBound;
        this.facingLeft = false;
        if (this.kind == 7) {
            this.cooldowns[0] = 50;
        }
        this.active = true;
        this.onScreen = false;
    }

    private int getScreenX() {
        return this.posX - GameWorld.cameraX;
    }

    /**
     * Needed before paint or update, since every frame lookup reads animation; also makes sure
     * bounds is not null.
     */
    public void setAnimation(AniData anim) {
        this.animation = anim;
        if (this.bounds == null) {
            this.bounds = new Bounds();
        }
    }

    /**
     * Steps one frame and wraps at the last, e.g. with 6 frames frame 5 becomes 1 when repeats is
     * set and 0 otherwise.
     */
    private void advanceFrame() {
        if (this.frame < AniData.getFrameCount(this.animation, this.state) - 1) {
            this.frame++;
        } else if (this.repeats) {
            this.frame = 1;
        } else {
            this.frame = 0;
        }
    }

    /**
     * Subtracts damage and spawns a floating number, style 1 and 25 pixels higher for crits. On
     * death it clamps hp to 0, deactivates, picks a drop type, gives souls and experience to the
     * shooter and spawns one staggered soul effect per soul. hitRequested is set even on death.
     */
    public final void takeDamage(Fighter shooter, int damage, boolean crit) {
        this.hp -= damage;
        if (crit) {
            GameWorld.floatingNumbers.addElement(new FloatingNumber((byte) 1, getBounds().x + getBounds().width / 2, getBounds().y - 25, damage));
        } else {
            GameWorld.floatingNumbers.addElement(new FloatingNumber((byte) 0, getBounds().x + getBounds().width / 2, getBounds().y, damage));
        }
        if (this.hp <= 0) {
            this.hp = 0;
            this.active = false;
            if (this.kind == 6 && shooter.inputBlocked) {
                shooter.inputBlocked = false;
            }
            // A roll below 40 picks drop 0 or 1 by parity, e.g. 22 gives 0 and 17 gives 1; rolls
            // from 40 to 100 give 2.
            int roll = GraphicsUtil.randomBelow(100);
            if (roll < 40) {
                if (roll % 2 == 0) {
                    this.dropType = 0;
                } else {
                    this.dropType = 1;
                }
            } else if (roll <= 100) {
                this.dropType = 2;
            }
            shooter.absorbSouls(this.dropType, this.soulCount);
            // Each soul effect is delayed 5 more than the previous, e.g. three souls get delays 0,
            // 5 and 10.
            for (int i = 0; i < this.soulCount; i++) {
                Effect effect = EffectFactory.getInstance().createEffect(2, this.dropType);
                effect.play(this.bodyBox.getCenterX() + GraphicsUtil.randomBelow(10), this.bodyBox.getCenterY() + GraphicsUtil.randomBelow(30) + 15, false, false);
                effect.setDelay(i * 5);
            }
            shooter.gainExp(this.expValue);
        }
        this.hitRequested = true;
    }

    public final boolean isReady() {
        if (this.pauseTimer == 0) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilt from the current frame's box on each call and kept in bounds; the returned object is
     * in world coordinates.
     */
    public Bounds getBounds() {
        this.bounds = AniData.getBoxRect(this.animation, this.state, this.frame, this.facingLeft);
        this.bounds.translate(this.posX, this.posY);
        return this.bounds;
    }

    /**
     * Same as getBounds but built from the frame rectangle instead of the box.
     */
    public Bounds getFrameBounds() {
        this.bounds = AniData.getFrameRect(this.animation, this.state, this.frame, this.facingLeft);
        this.bounds.translate(this.posX, this.posY);
        return this.bounds;
    }

    /**
     * Only marks the hit: kind 1 reads hurtPending on its next update and uses bashTimer.
     */
    public final void stun() {
        this.hurtPending = true;
        if (this.kind == 1) {
            this.bashTimer = 10;
        }
    }
}

/*
 * Animated effect object: each instance plays frames from a per-type animation sheet and, on every
 * update call, runs the behaviour chosen by its action code, then draws itself relative to the
 * camera. The sheet tables are static and shared. loadSheetNames must run before the six-argument
 * constructor, which loads a type's sheet on first use, and releaseSheets unloads them all. Per
 * instance, the firstTick flag lets each action set itself up on the first update after
 * construction, moveTo, reset or revive. Many actions test overlap with GameWorld.hero's body
 * rectangle and then stun or flinch the hero and apply the owner's attackPower as damage.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite implements Renderable {
    /**
     * Index into both sheets and sheetNames; it selects which animation sheet this sprite draws
     * and measures.
     */
    public byte type;
    public boolean alive;
    /**
     * Full displacement from originX/originY that action 9 eases toward; the sprite reaches it
     * exactly once the angle is 60 or more.
     */
    public short travelX, travelY;

    /**
     * Angle in degrees driving the circular offset of action 6, the easing of action 9 and the
     * swing of action 52.
     */
    public short angle;
    /**
     * Animation sequence within the sheet; several actions use it as a phase marker, for example 2
     * meaning "hit" in action 2 and updateFalling.
     */
    public int sequence;

    /**
     * lastFrameIndex is set only by spawn and read only by action 1, which stops after that frame.
     */
    private int frameIndex, lastFrameIndex;
    private int x;
    private int y;

    /**
     * Start point recorded by reset; action 9 places the sprite relative to it every update
     * instead of accumulating movement.
     */
    private int originX, originY;
    public boolean facingLeft;
    /**
     * Becomes true on the first map collision in the falling actions; after that the sprite stops
     * moving and dies when the current sequence ends.
     */
    private boolean hitWall;

    /**
     * Horizontal speed, given its sign by reversed on the first tick of actions 100 to 109.
     */
    private int velocityX;

    /**
     * Vertical speed of the falling actions; it grows by 2 per update and stops growing once it
     * reaches 14 or more, and it is put back to 8 or 3 when a sprite dies so the object can be
     * reused.
     */
    private int velocityY;

    /**
     * Set by reset to the opposite of facingLeft, so a sprite facing right gets a positive
     * velocityX.
     */
    private boolean reversed;
    /**
     * Holds the most recent rectangle built by getBounds, getDrawBounds or action 109; each of
     * those calls overwrites it.
     */
    private Bounds bounds;

    public byte action;

    /**
     * sheetNames and sheets are parallel arrays sized by loadSheetNames; a null sheets slot means
     * that type is not loaded yet.
     */
    public static String[] sheetNames;
    public static AniData[] sheets;

    /**
     * Source of attackPower for every damaging action, so it must be non-null before any of them
     * touch the hero.
     */
    private Ghost owner;

    /**
     * Angle step of action 9; it grows whenever the angle is a multiple of 5 and is set back to 5
     * when the angle reaches 90.
     */
    private int spinRate = 5;
    /**
     * Set by action 9 on the update that reaches the full travel; the next update sees it, kills
     * the sprite and emits the follow-up sprites.
     */
    private boolean arrived;

    Fighter target;

    /**
     * Added to x and subtracted from y both when drawing and when building bounds, so the hit box
     * follows the visible offset.
     */
    private int offsetX, offsetY;
    /**
     * While positive and the action is not 40 to 42, update only counts it down and draw shows
     * nothing; actions 40 to 42 count it down inside updateFalling instead.
     */
    private int timer;

    /**
     * Shared counter: its parity gates frame steps in action 6, it is the remaining lifetime in
     * action 7, the hover time in action 8 and the start delay in action 107.
     */
    public int counter;
    /**
     * Horizontal speed of action 8 after it leaves its hover sequence; it grows by 4 per update.
     */
    private int moveSpeed;
    /**
     * drifting and driftLeft are chosen once in action 3 when hitsLeft is 5 or more, and shift the
     * sprite sideways after each loop.
     */
    private boolean drifting;
    private boolean driftLeft;
    /**
     * Action 60 clears this on its first tick; when its sequence 2 ends, the sprite dies if the
     * flag is true and otherwise goes back to sequence 0.
     */
    boolean markedDone;
    /**
     * Direction of flight for action 8 (taken from facingLeft in reset) and the side of the swing
     * for action 52 (chosen at random).
     */
    private boolean swingLeft;
    /**
     * amplitudeX and amplitudeY are the largest swing offsets of action 52, reached when the sine
     * of the angle is at its peak.
     */
    private short amplitudeX;
    private short amplitudeY;
    /**
     * Number of completed loops in action 106; the sprite ends after 3.
     */
    private int loopCount;
    private boolean firstTick = true;
    /**
     * Set by action 109 when it lands on a hotspot; the next update kills the sprite, so the
     * landing frame is shown once.
     */
    private boolean blocked;
    /**
     * Extra replays for actions 3 and 5: with hitsLeft n the animation plays n + 1 times before
     * the sprite dies.
     */
    public int hitsLeft;

    /**
     * Builds a sprite that is not alive and has no position; unlike the other constructor it does
     * not load the sheet, so sheets[type] may still be null.
     */
    public Sprite(byte type) {
        this.type = type;
        bounds = new Bounds();
    }

    /**
     * Loads the sheet for this type on first use, so loadSheetNames must have filled sheets and
     * sheetNames before this runs, or the lookup fails. The new sprite is alive and will run its
     * action's first-tick setup on the next update.
     */
    public Sprite(byte type, byte action, int x, int y, int sequence, Ghost owner) {
        this.type = type;
        bounds = new Bounds();

        if (sheets[type] == null) {
            sheets[type] = new AniData(sheetNames[type]);
        }

        // Start speed of the falling actions; velocityY then grows 10, 12, 14 and stays at 14.
        velocityY = 8;

        this.action = action;

        this.x = x;
        this.y = y;
        this.alive = true;
        firstTick = true;
        this.sequence = sequence;
        this.owner = owner;
    }

    /**
     * Clears every loaded sheet and nulls its slot, so the next constructor call for that type
     * loads it again; the arrays themselves keep their size.
     */
    public static void releaseSheets() {
        for (int i = 0; i < sheets.length; ++i) {
            if (sheets[i] != null) {
                AniData.clear(sheets[i]);
            }

            sheets[i] = null;
        }
    }

    /**
     * Moves the sprite without re-arming firstTick, so the current action carries on from its
     * present state.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Unlike setPosition, this re-arms firstTick, so the next update runs the action's first-tick
     * setup again.
     */
    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        firstTick = true;
    }

    public static void loadSheetNames() {
        String text = GraphicsUtil.readResource("/option/magic.txt");

        // Returning here leaves sheets and sheetNames unassigned, so constructing sprites
        // afterwards depends on earlier contents.
        if (text == null || text.equals("")) return;

        int curPos = 0;
        int tmpPos = text.indexOf("@count", curPos);
        curPos = text.indexOf("=", tmpPos);
        tmpPos = text.indexOf("\r\n", curPos);
        int count = Integer.parseInt(text.substring(curPos + 1,
                tmpPos));

        // Both arrays have the declared count; sheets starts all null so that each type loads
        // lazily.
        sheets = new AniData[count];
        sheetNames = new String[count];

        for (int i = 0; i < count; ++i) {
            // Each search starts from the end of the previous value, so the blocks are read in
            // file order and a missing "@magic" or "\r\n" makes indexOf return -1 and the
            // substring throw.
            curPos = tmpPos;
            tmpPos = text.indexOf("@magic", curPos);
            curPos = text.indexOf("@path", tmpPos);
            curPos = text.indexOf("=", curPos);
            tmpPos = text.indexOf("\r\n", curPos);
            sheetNames[i] = text.substring(curPos + 1, tmpPos);
        }
    }

    /**
     * Advances one game tick. A dead sprite does nothing. A positive timer pauses every action
     * except 40 to 42. Otherwise the switch runs the behaviour for the current action code,
     * usually stepping frameIndex and setting alive to false when the animation or movement ends.
     */
    public final void update() {
        if (!alive) return;
        if (action != 40 && action != 41 && action != 42 &&
                timer > 0) {
            --timer;

            // For action 5 the shake happens on the tick the delay runs out; the action itself
            // resumes on the following update, because this branch always returns.
            if (timer == 0) {
                if (action == 5) {
                    Fighter.requestShake(2, 5);
                }
            }

            return;
        }

        switch (action) {
            case 1:
                // Plays from the frame given to spawn up to lastFrameIndex once, then dies; it
                // relies on spawn having set lastFrameIndex.
                if (frameIndex < lastFrameIndex) {
                    ++frameIndex;
                } else {
                    alive = false;
                }

                break;

            case 2: {
                // Falling object: starts in sequence 1, gains speed each update, and on the first
                // map hit switches to sequence 2 and plays it out before dying.
                if (!this.alive) return;

                if (this.firstTick) {
                    this.sequence = 1;
                    this.firstTick = false;
                }

                // Bounds are rebuilt before moving, so the collision test below uses this update's
                // frame at the position before the fall step.
                this.bounds = this.getBounds();

                if (this.velocityY < 14) {
                    this.velocityY += 2;
                }

                //If it doesn't hit anything
                if (!this.hitWall) {
                    if (!GraphicsUtil.rectsOverlap(GameWorld.hero.getBodyRect(), this.bounds)) {
                        GameWorld.hero.getWeaponRect();
                    }
                    // Sequence 2 is the end animation, during which the sprite stays in place.
                    if (this.sequence != 2) {
                        this.y += this.velocityY;
                    }
                }

                //Update the sequence
                if (this.sequence == 2) {
                    // Once in sequence 2, the end animation plays to its last frame; the sprite
                    // then dies and sequence and speed are put back so the object can be reused.
                    if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                        ++this.frameIndex;
                    } else {
                        this.frameIndex = 0;
                        this.alive = false;
                        this.sequence = 0;
                        this.velocityY = 8;
                    }

                    break;
                }

                //If falls out of the lower bounds of the screen, dies
                if (this.y > GameWorld.cameraY + Screen.height) {
                    this.alive = false;
                } else {

                    // A nonzero result is the vertical shift needed to rest on the map; adding it
                    // lifts the sprite back onto the surface.
                    int result = this.computeCollisionOffset(this.bounds);

                    if (result != 0) {
                        //If first collides with the map, starts deforming
                        if (!this.hitWall) {
                            this.hitWall = true;
                            // This moves from sequence 1 to 2 with frame 0, so from the next
                            // update the sequence-2 branch above takes over.
                            this.sequence++;
                            this.frameIndex = 0;
                        }

                        this.y += result;
                    }

                    if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                        ++this.frameIndex;
                    } else {
                        this.frameIndex = 0;

                        //If already hits something, dies
                        if (this.hitWall) {
                            this.alive = false;
                            this.hitWall = false;
                            this.sequence = 1;
                            this.velocityY = 8;
                        }
                    }
                }

                break;
            }

            case 3: {
                // The first tick sets timer to 4, so the next four updates are swallowed by the
                // timer gate and the sprite is hidden during that time.
                if (firstTick) {
                    firstTick = false;
                    this.timer = 4;
                    this.frameIndex = 0;
                    // Drifting is chosen only for five or more repeats and follows the way the
                    // hero faces at that moment.
                    if (this.hitsLeft >= 5) {
                        if (GameWorld.hero.isFacingLeft()) {
                            this.driftLeft = true;
                        } else {
                            this.driftLeft = false;
                        }
                        this.drifting = true;
                    }
                }

                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    // Each finished loop uses one repeat and restarts at frame 0; with hitsLeft 2
                    // the loops end at 1, then 0, and the third loop ends the sprite.
                    if (this.hitsLeft > 0) {
                        --this.hitsLeft;
                        this.frameIndex = 0;

                        if (this.drifting) {
                            if (this.driftLeft) {
                                // The shift is 5 pixels plus randomBelow(5), applied between loops
                                // so each replay sits further to the side.
                                this.x -= 5 + GraphicsUtil.randomBelow(5);
                            } else {
                                this.x += 5 + GraphicsUtil.randomBelow(5);
                            }
                        }

                        Fighter.requestShake(1, 5);
                    } else {
                        this.alive = false;
                        this.drifting = false;
                    }
                }
                break;
            }

            case 4: {
                // Plays the current sequence once from frame 0 and then dies.
                if (firstTick) {
                    firstTick = false;
                    this.frameIndex = 0;
                }

                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.alive = false;
                }
                break;
            }

            case 5: {
                // Each loop after the first is delayed by 12 hidden updates and placed at a random
                // x inside the view, half a screen height below the bottom of the view; the timer
                // gate requests a shake when the delay ends.
                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    if (this.hitsLeft > 0) {
                        --this.hitsLeft;
                        this.timer = 12;
                        this.moveTo(GameWorld.cameraX + GraphicsUtil.randomBelow(Screen.width), GameWorld.cameraY + Screen.height + Screen.height / 2);
                        this.frameIndex = 0;
                    } else {
                        this.alive = false;
                    }
                }

                break;
            }

            case 6: {
                if (!this.alive) return;

                // Recentres on the target every update: horizontally centred on its body
                // rectangle, vertically at the body's middle plus half the sprite's own height.
                // The circular motion comes only from offsetX and offsetY.
                this.moveTo((this.target.getBodyRect().x +
                        ((this.target.getBodyRect().width - this.getBounds().width) / 2)),
                        this.target.getBodyRect().y + (this.target.getBodyRect().height / 2)
                                + (this.getBounds().height / 2));

                // The angle steps by 13 degrees and goes back to 0 once it passes 360, for example
                // 351 then 364, which becomes 0.
                this.angle += 13;

                if (this.angle > 360) {
                    this.angle = 0;
                }

                // Radius-50 circle: the trig results are multiplied by 50 and shifted right by 8,
                // which divides by 256.
                this.offsetX = 50 * GraphicsUtil.cosDegrees(this.angle) >> 8;
                this.offsetY = 50 * GraphicsUtil.sinDegrees(this.angle) >> 8;

                // Frames advance only on even counter values; this case never changes counter, so
                // its value when the action starts decides whether the animation runs.
                if ((this.counter & 1) == 0) {
                    if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                        ++this.frameIndex;
                    } else {
                        this.frameIndex = 0;
                    }
                }

                break;
            }

            case 7: {
                if (this.firstTick) {
                    this.firstTick = false;
                }

                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }

                // Sits 12 pixels to the side of the hero's body centre: left of it when facing
                // right, right of it when facing left, at the hero's posY.
                if (!this.facingLeft) {
                    this.x = GameWorld.hero.getBodyCenterX() - 12;
                } else {
                    this.x = GameWorld.hero.getBodyCenterX() + 12;
                }

                this.y = GameWorld.hero.posY;
                // With counter c on entry the sprite lives for c + 1 updates, dying when counter
                // drops below 0.
                this.counter--;

                if (this.counter < 0) {
                    this.alive = false;
                }


                break;
            }

            case 8: {
                // Setup: a random start frame, 10 updates of hovering in looping sequence 4, then
                // flight starting at speed 6.
                if (this.firstTick) {
                    this.firstTick = false;

                    this.frameIndex = GraphicsUtil.randomBelow(4);
                    this.counter = 10;
                    this.moveSpeed = 6;
                    this.sequence = 4;

                    this.facingLeft = false;
                }

                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    // Only sequence 4 loops; the flight sequences 0 and 1 hold their last frame.
                    if (this.sequence == 4) {
                        this.frameIndex = 0;
                    }
                }

                --this.counter;

                // After the hover ends (counter below 0, the 11th update) the sprite switches to
                // sequence 0 when flying left or sequence 1 when flying right.
                if ((this.counter < 0) && (this.sequence == 4)) {
                    this.sequence = 1;
                    this.frameIndex = 0;

                    if (this.swingLeft) this.sequence = 0;
                }


                if (this.sequence != 4) {
                    if (this.swingLeft) {
                        this.x -= this.moveSpeed;
                    } else {
                        this.x += this.moveSpeed;
                    }

                    // Speed grows 6, 10, 14, … per update, so the sprite accelerates until it
                    // leaves the camera span between cameraX and cameraX + viewWidth.
                    this.moveSpeed += 4;


                    if (this.x < GameWorld.cameraX || this.x > GameWorld.cameraX + GameWorld.viewWidth) {
                        this.alive = false;
                    }
                }

                break;
            }

            case 9: {
                if (this.firstTick) {
                    this.firstTick = false;
                }
                // Easing toward the destination: the step grows whenever the angle is a multiple
                // of 5. Starting at 0 with spinRate 5, the angle runs 6, 12, 18, 24, 30, then with
                // step 7 it runs 37, 44, 51, 58, 65, which is over 60 and is snapped to 90.
                if (this.angle % 5 == 0) ++this.spinRate;
                this.angle += this.spinRate;
                if (this.angle > 60) {
                    this.angle = 90;
                }

                int travelledX, travelledY;

                // Below 60 degrees the distance is travel * sin(angle) >> 8; from 60 on the full
                // travel is used, so the sprite lands exactly on its destination.
                if (this.angle < 60) {
                    travelledX = this.travelX * GraphicsUtil.sinDegrees(this.angle) >> 8;
                } else {
                    travelledX = this.travelX;
                }

                if (this.facingLeft) {
                    this.x = this.originX - travelledX;
                } else {
                    this.x = this.originX + travelledX;
                }

                if (this.angle < 60) {
                    travelledY = this.travelY * GraphicsUtil.sinDegrees(this.angle) >> 8;
                } else {
                    travelledY = this.travelY;
                }

                this.y = this.originY + travelledY;

                if (this.angle == 90) {
                    this.spinRate = 5;
                }

                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }


                // The check comes before arrived is set below, so the sprite stays one extra
                // update at the destination before it dies.
                if (this.arrived) {
                    this.arrived = false;
                    this.alive = false;


                    // Spawns four type-8 sprites at this spot running action 10. Their timers 4 to
                    // 7 hold each one back one update longer than the one before, so they appear
                    // one after another. This needs sheetNames to have at least 9 entries.
                    for (int i = 0; i < 4; ++i) {
                        Sprite magicSprite = EffectFactory.getInstance().createSprite((byte) 8,
                                false, sheetNames[8],
                                this.target);

                        magicSprite.reset(this.x, this.y, (byte) 10,
                                this.facingLeft);

                        magicSprite.setTimer(i + 4);
                        magicSprite.revive();
                    }
                }

                if (travelledY == this.travelY && travelledX == this.travelX) {
                    this.arrived = true;
                }

                break;
            }

            case 10:
                // Plays the current sequence once from frame 0 and dies on the last frame.
                if (this.alive) {
                    if (this.firstTick) {
                        this.firstTick = false;
                        this.frameIndex = 0;
                    }

                    //Update the sequence
                    if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                        ++this.frameIndex;
                    } else {
                        this.frameIndex = 0;
                        this.alive = false;
                    }
                }
                break;

            case 21:
            case 22:
                // Column strike: it shakes the screen once when it appears, then plays once.
                if (this.firstTick) {
                    Fighter.requestShake(2, 10);
                    this.firstTick = false;
                }

                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                    this.alive = false;
                }

                // Hits only an idle hero and tests against the stacked column rectangle from
                // getDrawBounds, not the single frame. Action 21 also turns the hero according to
                // Ghost.spawnFromLeft.
                if (GameWorld.hero.isIdle()) {
                    if (GraphicsUtil.rectsOverlap(this.getDrawBounds(),
                            GameWorld.hero.getBodyRect())) {
                        GameWorld.hero.enterStunned(15, 5, 0);
                        GameWorld.hero.takeDamage(this.owner.attackPower);

                        if (this.action == 21) {
                            if (Ghost.spawnFromLeft) {
                                GameWorld.hero.faceLeft();
                            } else {
                                GameWorld.hero.faceRight();
                            }
                        }
                    }
                }
                break;
            case 30:
                if (this.alive == false) return;
                // A slower form of action 2: it starts in sequence 2 and falls at a fixed 3 per
                // update; sequence 3 is its end animation.
                if (this.firstTick) {
                    this.hitWall = false;
                    this.sequence = 2;
                    this.frameIndex = 0;
                    this.firstTick = false;
                }

                this.velocityY = 3;
                this.bounds = this.getBounds();
                if (!this.hitWall) {
                    // Touching an idle hero's body ends the fall with a flinch and damage;
                    // touching the hero's weapon ends it with no damage. Otherwise the sprite
                    // keeps falling.
                    if (this.sequence == 2 &&
                            GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(GameWorld.hero.getBodyRect(), this.bounds)) {
                        this.sequence++;
                        this.frameIndex = 0;
                        GameWorld.hero.flinch(0);
                        GameWorld.hero.takeDamage(this.owner.attackPower);
                    } else if (this.sequence == 2 &&
                            GraphicsUtil.rectsOverlap(GameWorld.hero.getWeaponRect(), this.bounds)) {
                        this.sequence++;
                        this.frameIndex = 0;
                    } else {
                        if (this.sequence != 3) this.y += this.velocityY;
                    }
                }
                // A hero or weapon hit plays sequence 3 here and dies. A map hit also moves to
                // sequence 3 but sets hitWall, so it goes through the else branch and dies when
                // that sequence ends.
                if (this.sequence == 3 && !this.hitWall) {
                    if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                        ++this.frameIndex;
                    } else {
                        this.frameIndex = 0;
                        this.alive = false;
                        this.sequence = 2;
                        this.velocityY = 3;
                    }
                } else {
                    if (this.y > GameWorld.cameraY + Screen.height) {
                        this.alive = false;
                        break;
                    }

                    int result = this.computeCollisionOffset(this.bounds);

                    if (result != 0) {
                        //If first collides with the map, starts deforming
                        if (!this.hitWall) {
                            this.hitWall = true;
                            this.sequence++;
                            this.frameIndex = 0;
                        }

                        this.y += result;
                    }

                    if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                        ++this.frameIndex;
                    } else {
                        this.frameIndex = 0;


                        //If already hits something, dies
                        if (this.hitWall) {
                            this.alive = false;
                            this.hitWall = false;
                            this.sequence = 2;
                            this.velocityY = 3;
                        }
                    }
                }
                break;
            case 31:
                if (this.alive) {
                    this.bounds = this.getBounds();
                    // Contact damage is checked on every update while the sprite overlaps an idle
                    // hero, independently of the frame step.
                    if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(
                            GameWorld.hero.getBodyRect(), this.bounds)) {
                        GameWorld.hero.flinch(0);
                        GameWorld.hero.takeDamage(this.owner.attackPower);
                    }

                    // Frames advance only on even Screen.tick values, so the animation runs at
                    // half speed and the sprite lasts twice its frame count.
                    if (Screen.tick % 2 == 0) {
                        if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                            ++this.frameIndex;
                        } else {
                            this.frameIndex = 0;
                            this.alive = false;
                        }
                    }
                }
                break;
            case 32:
                if (this.alive) {
                    if (Screen.tick % 2 == 0) {
                        if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                            ++this.frameIndex;
                        } else {
                            this.frameIndex = 0;
                            this.alive = false;
                        }
                    }
                    // Same half-speed one-shot as action 31, but a hit stuns the hero (15, 5, 0)
                    // and always turns it to face right.
                    if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(this.getBounds(),
                            GameWorld.hero.getBodyRect())) {
                        GameWorld.hero.enterStunned(15, 5, 0);
                        GameWorld.hero.takeDamage(this.owner.attackPower);

                        GameWorld.hero.faceRight();
                    }
                }
                break;
            case 33:
                updateSwinging();
                break;
            case 40:
                // Actions 40 to 42 skip the timer gate in update, because updateFalling uses the
                // timer as a windup phase with its own animation.
                updateFalling();
                break;
            case 41:
            case 42:
                updateFalling();
                break;
            case 50:
                updateSwinging();
                break;
            case 51:
                if (this.alive) {
                    if (Screen.tick % 2 == 0) {
                        if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                            ++this.frameIndex;
                        } else {
                            this.frameIndex = 0;
                            this.alive = false;
                        }
                    }
                    // A hit turns the hero and moves it 21 pixels according to the sign of
                    // overlapDepth and the hero's facing. If depth is 0, or its sign matches the
                    // current facing, the hero is neither turned nor moved, but it is still
                    // stunned and damaged.
                    if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(this.getBounds(),
                            GameWorld.hero.getBodyRect())) {
                        {
                            int depth = GraphicsUtil.overlapDepth(
                                            GameWorld.hero.getBodyRect(), this.getBounds());

                            if (depth != 0) {
                                if (!GameWorld.hero.isFacingLeft() && depth > 0) {
                                    GameWorld.hero.facingLeft = true;
                                    GameWorld.hero.posX += 21;
                                } else {
                                    if (GameWorld.hero.isFacingLeft() && depth < 0) {
                                        GameWorld.hero.facingLeft = false;
                                        GameWorld.hero.posX -= 21;
                                    }
                                }
                            }
                        }

                        GameWorld.hero.enterStunned(10, 8, 0);
                        GameWorld.hero.takeDamage(this.owner.attackPower);
                    }
                }
                break;
            case 52:

                // Random setup: a side, a horizontal amplitude of 50 plus randomBelow(40), and a
                // vertical one of 67 plus randomBelow(60).
                if (this.firstTick) {
                    this.swingLeft = GraphicsUtil.randomBelow(2) == 0 ? true : false;
                    this.amplitudeX = (short) (50 + GraphicsUtil.randomBelow(40));
                    this.amplitudeY = (short) (67 + GraphicsUtil.randomBelow(60));
                    this.angle = 0;
                    this.offsetX = 0;
                    this.offsetY = 0;
                    this.firstTick = false;
                }

                // Both offsets follow amplitude * sin(angle) >> 8, with the horizontal one negated
                // for a leftward swing, so the sprite rises along a curve.
                if (this.swingLeft) {
                    this.offsetX = -(this.amplitudeX * GraphicsUtil.sinDegrees(this.angle) >> 8);
                } else {
                    this.offsetX = this.amplitudeX * GraphicsUtil.sinDegrees(this.angle) >> 8;
                }

                this.offsetY = this.amplitudeY * GraphicsUtil.sinDegrees(this.angle) >> 8;

                if (Screen.tick % 2 == 0) {
                    if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                        ++this.frameIndex;
                    } else {
                        this.frameIndex = 0;
                    }
                }

                // Offsets are computed for angles 0, 10, …, 90, which is ten updates; the update
                // that uses 90 then kills the sprite and clears the offsets.
                if ((this.angle >= 90)) {
                    this.alive = false;
                    this.offsetX = 0;
                    this.offsetY = 0;
                    this.angle = 0;
                }

                //Update degree
                this.angle = (this.angle < 90) ? (this.angle += 10) : 90;
                break;
            case 60:
                if (this.alive == false) return;
                if (this.firstTick) {
                    this.sequence = 0;
                    this.frameIndex = 0;
                    this.markedDone = false;
                    this.firstTick = false;
                }

                // A hit stuns and damages an idle hero and turns it according to the sign of
                // overlapDepth(this bounds, hero body).
                if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(this.getBounds(),
                        GameWorld.hero.getBodyRect())) {
                    if (GraphicsUtil.overlapDepth(this.getBounds(), GameWorld.hero.getBodyRect()) > 0) {
                        GameWorld.hero.faceRight();
                    } else {
                        GameWorld.hero.faceLeft();
                    }
                    GameWorld.hero.enterStunned(15, 5, 0);
                    GameWorld.hero.takeDamage(this.owner.attackPower);
                }

                // Sequence 0 plays once into sequence 1. Sequence 1 then loops, because nothing in
                // this case sets sequence 2; setSequence can. When sequence 2 ends, markedDone
                // decides between dying and starting over at sequence 0.
                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                    if (this.sequence == 0) {
                        this.sequence++;
                        this.frameIndex = 0;
                    }
                    if (this.sequence == 2) {
                        if (this.markedDone) {
                            this.alive = false;
                            break;
                        } else {
                            this.sequence = 0;
                        }
                    }
                }
                break;
            case 100: {
                // Straight shot: 8 pixels per update, moving right when reversed is true, i.e.
                // when the sprite was reset facing right.
                if (this.firstTick) {
                    this.velocityX = this.reversed ? -8 : 8;
                    this.firstTick = false;
                }
                this.x += this.velocityX;
                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
                // Dies once its screen x is more than 30 pixels outside the screen on either side.
                if (this.x - GameWorld.cameraX > Screen.width + 30
                        || this.x - GameWorld.cameraX < -30) {
                    this.alive = false;
                }
                break;
            }
            case 101: {
                if (this.firstTick) {
                    this.velocityX = this.reversed ? -10 : 10;
                    this.firstTick = false;
                }
                this.x += this.velocityX;
                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
                if (this.x - GameWorld.cameraX > Screen.width + 30
                        || this.x - GameWorld.cameraX < -30) {
                    this.alive = false;
                }
                break;
            }
            // Actions 102, 104 and 105 do nothing here: the sprite neither moves nor animates and
            // stays alive until changed from elsewhere.
            case 102:
                break;
            case 103: {
                if (this.firstTick) {
                    this.velocityX = this.reversed ? -10 : 10;
                    this.firstTick = false;
                }
                this.x += this.velocityX;
                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
                if (this.x - GameWorld.cameraX > Screen.width + 30
                        || this.x - GameWorld.cameraX < -30) {
                    this.alive = false;
                }
                break;
            }
            case 104:
                break;
            case 105:
                break;
            case 106: {
                if (this.firstTick) {
                    this.firstTick = false;
                    this.loopCount = 0;
                }

                // Follows the hero every update, placed further left when it faces left, and a
                // third of the hero's body height above posY.
                if (GameWorld.hero.isFacingLeft()) {
                    this.x = GameWorld.hero.posX - GameWorld.hero.getBodyRect().width - 15;
                    this.y = GameWorld.hero.posY - (GameWorld.hero.getBodyRect().height / 3);
                } else {
                    this.x = GameWorld.hero.posX - 10;
                    this.y = GameWorld.hero.posY - (GameWorld.hero.getBodyRect().height / 3);
                }
                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                    // After three full loops of the sequence the sprite ends and hero input is
                    // unblocked again.
                    this.loopCount++;

                    if (this.loopCount >= 3) {
                        this.alive = false;
                        GameWorld.hero.setInputBlocked(false);
                    }
                }
                break;
            }
            case 107: {
                if (this.firstTick) {
                    this.velocityX = this.reversed ? -10 : 10;
                    this.firstTick = false;
                }

                // The shot holds still for counter updates before it starts moving, while still
                // animating.
                if (this.counter > 0) {
                    this.counter--;
                } else {
                    this.x += this.velocityX;
                }

                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
                if (this.x - GameWorld.cameraX > Screen.width + 30
                        || this.x - GameWorld.cameraX < -30) {
                    this.alive = false;
                }
                break;
            }
            case 108: {
                if (this.firstTick) {
                    this.velocityX = this.reversed ? -10 : 10;
                    this.firstTick = false;
                }
                this.x += this.velocityX;
                if (this.frameIndex < AniData.getFrameCount(sheets[this.type], this.sequence) - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
                if (this.x - GameWorld.cameraX > Screen.width + 30
                        || this.x - GameWorld.cameraX < -30) {
                    this.alive = false;
                }
                break;
            }
            case 109: {
                // Arc shot: it starts rising at -8, and because speed is added before moving, y
                // changes by -6, -4, -2, 0, 2, … up to 14 per update, with 8 pixels sideways each
                // update.
                if (this.firstTick) {
                    this.velocityY = -8;
                    this.velocityX = this.reversed ? -8 : 8;
                    this.blocked = false;
                    this.firstTick = false;
                }

                if (this.blocked) {
                    this.alive = false;
                    break;
                }

                if (this.velocityY < 14) {
                    this.velocityY += 2;
                }
                this.x += this.velocityX;
                this.y += this.velocityY;
                // Builds its own hit box from the frame rectangle at x, y without the draw
                // offsets, instead of calling getBounds.
                this.bounds = AniData.getFrameRect(sheets[this.type], this.sequence,
                                this.frameIndex, this.facingLeft);
                this.bounds.translate(this.x, this.y);
                int result = 0;

                // The first overlapping hotspot in hotspots[1] gives the depth: this box's bottom
                // minus the hotspot's top. For example a bottom of 110 on a top of 100 gives 10,
                // and y is lifted by 10.
                for (int i = 0; i < GameWorld.map.hotspots[1].length; ++i) {
                    if (GraphicsUtil.rectsOverlap(this.bounds, GameWorld.map.hotspots[1][i])) {
                        result
                                = (this.bounds.y + this.bounds.height - GameWorld.map.hotspots[1][i].y);

                        break;
                    }
                }

                if (result != 0) {
                    this.blocked = true;
                    this.y -= result;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shared by actions 40 to 42. A positive timer is a windup: sequence frames loop and the timer
     * counts down, switching to sequence 1 when it reaches 0. After that the sprite falls until
     * the hero, the hero's weapon or the map stops it, plays sequence 2 and dies.
     */
    private void updateFalling() {
        if (!alive) return;

        if (firstTick) {
            hitWall = false;
            firstTick = false;
        }

        // With timer t the windup lasts t updates; sequence 1 is set on the last of them, so
        // falling begins on the next update.
        if (timer > 0) {
            if (frameIndex < AniData.getFrameCount(sheets[type], sequence) - 1) {
                ++frameIndex;
            } else {
                frameIndex = 0;
            }
            --timer;
            if (timer <= 0) {
                sequence = 1;
                frameIndex = 0;
            }
            return;
        }

        bounds = getBounds();

        if (velocityY < 14) {
            velocityY += 2;
        }

        //If it doesn't hit anything
        if (!hitWall) {
            // Only an idle hero is hurt. A weapon overlap still ends the fall but applies no
            // damage.
            if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(GameWorld.hero.getBodyRect(), bounds)) {
                sequence = 2;
                frameIndex = 0;
                GameWorld.hero.flinch(0);
                GameWorld.hero.takeDamage(owner.attackPower);
            } else if (GraphicsUtil.rectsOverlap(GameWorld.hero.getWeaponRect(), bounds)) {
                sequence = 2;
                frameIndex = 0;
            } else if (sequence != 2) {
                y += velocityY;
            }
        }

        //Update the sequence
        if (sequence == 2) {
            if (frameIndex < AniData.getFrameCount(sheets[type], sequence) - 1) {
                ++frameIndex;
            } else {
                frameIndex = 0;
                alive = false;
                sequence = 0;
                velocityY = 8;
            }
            GraphicsUtil.debugLog("1   isAlive", alive + "");
            return;
        }


        //If falls out of the lower bounds of the screen, dies
        if (y > GameWorld.cameraY + Screen.height) {
            alive = false;
            GraphicsUtil.debugLog("2   isAlive", alive + "");
            return;
        } else {

            int result = computeCollisionOffset(bounds);

            if (result != 0) {
                //If first collides with the map, starts deforming
                if (!hitWall) {
                    // Any first map contact jumps straight to sequence 2 and shifts the sprite
                    // onto the surface.
                    hitWall = true;
                    sequence = 2;
                    frameIndex = 0;
                }

                y += result;
            }

            if (frameIndex < AniData.getFrameCount(sheets[type], sequence) - 1) {
                ++frameIndex;
            } else {
                frameIndex = 0;

                //If already hits something, dies
                if (hitWall) {
                    alive = false;
                    hitWall = false;
                    sequence = 0;
                    velocityY = 8;
                    GraphicsUtil.debugLog("3   isAlive", alive + "");
                }
            }
        }

        // Reached only when the sprite is neither in sequence 2 nor below the screen; it flinches
        // an idle hero it overlaps without dealing damage.
        if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(getBounds(), GameWorld.hero.getBodyRect())) {
            GameWorld.hero.flinch(0);
        }
    }

    /**
     * Half-speed one-shot like action 31, used for actions 33 and 50. An idle hero it touches is
     * turned to face the sprite's opposite direction, stunned (10, 8, 0) and damaged.
     */
    private void updateSwinging() {
        if (!alive) return;
        if (Screen.tick % 2 == 0) {
            if (frameIndex < AniData.getFrameCount(sheets[type], sequence) - 1) {
                ++frameIndex;
            } else {
                frameIndex = 0;
                alive = false;
            }
        }

        if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(getBounds(), GameWorld.hero.getBodyRect())) {
            if (facingLeft) {
                GameWorld.hero.faceRight();
            } else {
                GameWorld.hero.faceLeft();
            }

            GameWorld.hero.enterStunned(10, 8, 0);
            GameWorld.hero.takeDamage(owner.attackPower);
        }
    }

    /**
     * Computes how far the box must move vertically to rest on the map hotspots in hotspots[1].
     * Each overlapping hotspot gives a shift according to its type. The largest downward shift and
     * the largest upward shift are kept separately and summed, so up -10 and down 3 return -7, and
     * no overlap returns 0.
     */
    private int computeCollisionOffset(final Bounds box) {
        int up = 0;
        int down = 0;

        for (int i = GameWorld.map.hotspots[1].length - 1; i >= 0; --i) {

            final Bounds hotspot = GameWorld.map.hotspots[1][i];
            int result = 0;

            //If it collides with the hotspot
            if (GraphicsUtil.rectsOverlap(box, hotspot)) {
                //Type 2 hotspots are ignored
                if (hotspot.type == 2) {
                }
                    //Type 1: pushed up onto the top edge
                else if (hotspot.type == 1) {
                    // Lifts the box's bottom to the hotspot's top: a top at 100 and a box at y 90
                    // with height 20 give -10.
                    result = hotspot.y - box.y - box.height;
                }
                    //Type 4 slope
                else if (hotspot.type == 4) {
                    // The bottom-left corner of the box is the point tested against the slope.
                    int pivotX = box.x;
                    int pivotY = box.y + box.height;

                    //If x position is out of the boundary, does nothing
                    if (pivotX < hotspot.x
                            || pivotX > hotspot.x + hotspot.width) {
                    }
                        //If is within the boundary
                    else {
                        int offsetInX = pivotX - hotspot.x;
                        int offsetInY = pivotY - hotspot.y;

                        // The surface lies where the depth below the hotspot top equals the
                        // distance from its left edge. With the hotspot at (0, 100) and the corner
                        // at (10, 125), offsets 10 and 25 give -15, which puts the corner at y
                        // 110.
                        if (offsetInX < offsetInY) {
                            result = offsetInX - offsetInY;
                        }
                    }
                }
                    //Type 3 slope
                else if (hotspot.type == 3) {
                    int pivotX = box.x;
                    int pivotY = box.y + box.height;

                    // Positive when the corner is below this slope line. For a hotspot at (0, 100)
                    // with height 40 and the corner at (10, 135), 135 - 140 + 10 gives 5, so the
                    // box is lifted by 5.
                    int difference = pivotY - hotspot.y - hotspot.height
                            + (pivotX - hotspot.x);

                    //If x position is out of the boundary, does nothing
                    if (pivotX < hotspot.x
                            || pivotX > hotspot.x + hotspot.width) {
                    }
                        //If is within the boundary
                    else {
                        //If above, sets top
                        if (difference > 0) {
                            result = -difference;
                        }
                    }
                }
            }

            // Positive results compete for the largest push down and negative ones for the largest
            // push up, so several overlapping hotspots do not add up their shifts in the same
            // direction.
            if (result != 0) {
                if (result > 0) {
                    if (down < result) {
                        down = result;
                    }
                } else {

                    if (up > result) {
                        up = result;
                    }
                }
            }
        }

        return up + down;
    }

    /**
     * Places the sprite and records this spot as the origin for action 9. It sets the action,
     * facing, reversed (the opposite of facing) and, for action 8, swingLeft. It also re-arms
     * firstTick and makes the sprite alive. Sequence, frame and timer are left as they were.
     */
    public final void reset(int x, int y, byte newAction, boolean facingLeft) {
        this.x = x;
        this.y = y;
        originX = this.x;
        originY = this.y;
        action = newAction;
        reversed = !facingLeft;
        if (newAction == 8) {
            swingLeft = facingLeft;
        }
        this.facingLeft = facingLeft;
        firstTick = true;
        alive = true;
    }

    /**
     * Turns the sprite into the one-shot action 1, playing sequence 0 from the given frame;
     * lastFrameIndex is taken from the sheet here, so sheets[type] must already be loaded.
     */
    public final void spawn(final int x, final int y, final boolean facingLeft,
                            final byte newAction, final int frame) {
        this.x = x;
        this.y = y;
        action = 1;
        this.alive = true;
        this.frameIndex = frame;
        this.sequence = 0;
        this.facingLeft = facingLeft;
        lastFrameIndex = AniData.getFrameCount(sheets[type], sequence) - 1;
    }

    public final void draw(final Graphics g) {
        // Uses the same visibility rule as update's timer gate, so a delayed sprite is neither
        // updated nor drawn.
        if (!alive) return;

        if (action != 40 && action != 41 && action != 42 &&
                timer > 0) {
            return;
        }

        // Action 106 is always drawn unflipped, because its position already depends on the hero's
        // facing.
        if (action == 106) {
            AniData.draw(g, sheets[type], getScreenX() + offsetX,
                    getScreenY() - offsetY, sequence, frameIndex, false);
        } else {
            AniData.draw(g, sheets[type], getScreenX() + offsetX,
                    getScreenY() - offsetY, sequence, frameIndex, facingLeft);
        }

        if (action == 21 || action == 22
                || action == 3
                || action == 4
                || action == 5) {
            // Column actions stack 64-pixel copies from the sprite up past the top of the screen.
            // At screen y 150, 150 >> 6 is 2, so copies are drawn at -42, 22, 86 and 150.
            for (int i = (getScreenY() >> 6) + 1; i >= 0; --i) {
                AniData.draw(g, sheets[type], getScreenX(), getScreenY() - (i << 6),
                        sequence, frameIndex, facingLeft);
            }
        }

        // Debug outline: green for the stacked column box, blue for the normal box. draw has
        // already returned while timer is positive, so the null that getBounds gives for a waiting
        // action 5 does not reach drawDebugRect here.
        if (Screen.debugMode) {
            if (action == 21 || action == 22
                    || action == 3
                    || action == 4
                    || action == 5) {
                bounds = getDrawBounds();
                g.setColor(0x00ff00);
                GraphicsUtil.drawDebugRect(g, bounds);
            } else {
                bounds = getBounds();
                g.setColor(0x0000ff);
                GraphicsUtil.drawDebugRect(g, bounds);
            }
        }


    }


    private int getScreenX() {
        return x - GameWorld.cameraX;
    }

    private int getScreenY() {
        return y - GameWorld.cameraY;
    }

    /**
     * Builds the hit box from the current frame rectangle, moves it by the position and draw
     * offsets, and stores it in the bounds field as well as returning it. For action 5 it returns
     * null while timer is positive, so callers must allow for that.
     */
    public final Bounds getBounds() {
        if (action == 21
                || action == 22
                || action == 3
                || action == 4
                || action == 5) {
            // Column sprites are stacked upwards, so the box grows with the screen height
            int mul = (getScreenY() >> 6) + 1;
            bounds = AniData.getFrameRect(sheets[type], sequence, frameIndex, facingLeft);
            bounds.y = bounds.y * mul;
            bounds.height = bounds.height * mul;
        } else {
            bounds = AniData.getFrameRect(sheets[type], sequence, frameIndex, facingLeft);
        }

        bounds.translate(x + offsetX, y - offsetY);

        if (action == 5 && (timer > 0)) {
            bounds = null;
        }
        return bounds;
    }

    /**
     * Always uses the stacked-column scaling, whatever the action; actions 21 and 22 use it for
     * hero hits and draw uses it for the debug outline.
     */
    private Bounds getDrawBounds() {
        int mul = (getScreenY() >> 6) + 1;
        bounds = AniData.getFrameRect(sheets[type], sequence, frameIndex, facingLeft);
        bounds.y = bounds.y * mul;
        bounds.height = bounds.height * mul;
        bounds.translate(x + offsetX, y - offsetY);
        return bounds;
    }

    /**
     * Restarts at frame 0 so the index never points past the end of the new sequence.
     */
    public final void setSequence(int sequence) {
        this.sequence = sequence;
        this.frameIndex = 0;
    }

    /**
     * Makes the sprite active again at its current position and re-arms the action's first-tick
     * setup.
     */
    public final void revive() {
        alive = true;
        firstTick = true;
    }

    /**
     * A positive value delays the sprite for that many updates; for actions 40 to 42 it is the
     * length of the windup in updateFalling instead.
     */
    public final void setTimer(int timer) {
        this.timer = timer;
    }
}

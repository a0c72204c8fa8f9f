import javax.microedition.lcdui.Graphics;

public final class Sprite implements Renderable {
    public byte type;
    public boolean alive;
    public short speedX, speedY;

    public short angle;
    public int sequence;

    private int frameIndex, lastFrameIndex;
    private int x;
    private int y;

    private int originX, originY;
    public boolean facingLeft;
    private boolean hitWall;

    private int velocityX;

    private int gravity;

    private boolean reversed;
    private Bounds bounds;

    public byte action;

    public static String[] sheetNames;
    public static AniData[] sheets;

    private Ghost owner;

    private int spinRate = 5;
    private boolean bounced;

    Fighter target;

    private int offsetX, offsetY;
    private int timer;

    public int counter;
    private int jumpSpeed;
    private boolean draining;
    private boolean drainUp;
    boolean markedDone;
    private boolean swingLeft;
    private short amplitudeX;
    private short amplitudeY;
    private int pickCount;
    private boolean firstTick = true;
    private boolean blocked;
    public int hitsLeft;

    public Sprite(byte type) {
        this.type = type;
        bounds = new Bounds();
    }

    public Sprite(byte type, byte action, int x, int y, int sequence, Ghost owner) {
        this.type = type;
        bounds = new Bounds();

        if (sheets[type] == null) {
            sheets[type] = new AniData(sheetNames[type]);
        }

        gravity = 8;

        this.action = action;

        this.x = x;
        this.y = y;
        this.alive = true;
        firstTick = true;
        this.sequence = sequence;
        this.owner = owner;
    }

    public static void releaseSheets() {
        for (int i = 0; i < sheets.length; ++i) {
            if (sheets[i] != null) {
                AniData.clear(sheets[i]);
            }

            sheets[i] = null;
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        firstTick = true;
    }

    public static void loadSheetNames() {
        String text = GraphicsUtil.readResource("/option/magic.txt");

        if (text == null || text.equals("")) return;

        int curPos = 0;
        int tmpPos = text.indexOf("@count", curPos);
        curPos = text.indexOf("=", tmpPos);
        tmpPos = text.indexOf("\r\n", curPos);
        int count = (int) Integer.parseInt(text.substring(curPos + 1,
                tmpPos));

        sheets = new AniData[count];
        sheetNames = new String[count];

        for (int i = 0; i < count; ++i) {
            curPos = tmpPos;
            tmpPos = text.indexOf("@magic", curPos);
            curPos = text.indexOf("@path", tmpPos);
            curPos = text.indexOf("=", curPos);
            tmpPos = text.indexOf("\r\n", curPos);
            sheetNames[i] = text.substring(curPos + 1, tmpPos);
        }
    }

    public final void update() {
        if (!alive) return;
        if (action != 40 && action != 41 && action != 42 &&
                timer > 0) {
            --timer;

            if (timer == 0) {
                if (action == 5) {
                    Fighter.requestShake(2, 5);
                }
            }

            return;
        }

        switch (action) {
            case 1:
                if (frameIndex < lastFrameIndex) {
                    ++frameIndex;
                } else {
                    alive = false;
                }

                break;

            case 2: {
                final Sprite sprite = this;

                if (!sprite.alive) return;

                if (sprite.firstTick) {
                    sprite.sequence = 1;
                    sprite.firstTick = false;
                }

                sprite.bounds = sprite.getBounds();

                if (sprite.gravity < 14) {
                    sprite.gravity += 2;
                }

                //If it doesn't hit anything
                if (!sprite.hitWall) {
                    if (!GraphicsUtil.rectsOverlap(GameWorld.hero.getBodyRect(), sprite.bounds)) {
                        GameWorld.hero.getWeaponRect();
                    }
                    if (sprite.sequence != 2) {
                        sprite.y += sprite.gravity;
                    }
                }

                //Update the sequence
                if (sprite.sequence == 2) {
                    if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                        ++sprite.frameIndex;
                    } else {
                        sprite.frameIndex = 0;
                        sprite.alive = false;
                        sprite.sequence = 0;
                        sprite.gravity = 8;
                    }

                    break;
                }

                //If falls out of the lower bounds of the screen, dies
                if (sprite.y > GameWorld.cameraY + Screen.height) {
                    sprite.alive = false;
                } else {

                    int result = sprite.computeCollisionOffset(sprite.bounds);

                    if (result != 0) {
                        //If first collides with the map, starts deforming
                        if (!sprite.hitWall) {
                            sprite.hitWall = true;
                            sprite.sequence++;
                            sprite.frameIndex = 0;
                        }

                        sprite.y += result;
                    }

                    if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                        ++sprite.frameIndex;
                    } else {
                        sprite.frameIndex = 0;

                        //If already hits something, dies
                        if (sprite.hitWall) {
                            sprite.alive = false;
                            sprite.hitWall = false;
                            sprite.sequence = 1;
                            sprite.gravity = 8;
                        }
                    }
                }

                break;
            }

            case 3: {
                final Sprite sprite = this;
                if (firstTick) {
                    firstTick = false;
                    sprite.timer = 4;
                    sprite.frameIndex = 0;
                    if (sprite.hitsLeft >= 5) {
                        if (GameWorld.hero.isFacingLeft()) {
                            sprite.drainUp = true;
                        } else {
                            sprite.drainUp = false;
                        }
                        sprite.draining = true;
                    }
                }

                if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                    ++sprite.frameIndex;
                } else {
                    if (sprite.hitsLeft > 0) {
                        --sprite.hitsLeft;
                        sprite.frameIndex = 0;

                        if (sprite.draining) {
                            if (sprite.drainUp) {
                                sprite.x -= 5 + GraphicsUtil.randomBelow(5);
                            } else {
                                sprite.x += 5 + GraphicsUtil.randomBelow(5);
                            }
                        }

                        Fighter.requestShake(1, 5);
                    } else {
                        sprite.alive = false;
                        sprite.draining = false;
                    }
                }
                break;
            }

            case 4: {
                final Sprite sprite = this;
                if (firstTick) {
                    firstTick = false;
                    sprite.frameIndex = 0;
                }

                if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                    ++sprite.frameIndex;
                } else {
                    sprite.alive = false;
                }
                break;
            }

            case 5: {
                final Sprite sprite = this;
                if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                    ++sprite.frameIndex;
                } else {
                    if (sprite.hitsLeft > 0) {
                        --sprite.hitsLeft;
                        sprite.timer = 12;
                        sprite.moveTo(GameWorld.cameraX + GraphicsUtil.randomBelow(Screen.width), GameWorld.cameraY + Screen.height + Screen.height / 2);
                        sprite.frameIndex = 0;
                    } else {
                        sprite.alive = false;
                    }
                }

                break;
            }

            case 6: {
                final Sprite sprite = this;
                if (!sprite.alive) return;

                sprite.moveTo((sprite.target.getBodyRect().x +
                        ((sprite.target.getBodyRect().width - sprite.getBounds().width) / 2)),
                        sprite.target.getBodyRect().y + (sprite.target.getBodyRect().height / 2)
                                + (sprite.getBounds().height / 2));

                sprite.angle += 13;

                if (sprite.angle > 360) {
                    sprite.angle = 0;
                }

                sprite.offsetX = (int)(50 * GraphicsUtil.cosDegrees((int)sprite.angle) >> 8);
                sprite.offsetY = (int)(50 * GraphicsUtil.sinDegrees((int)sprite.angle) >> 8);

                if ((sprite.counter & 1) == 0) {
                    if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                        ++sprite.frameIndex;
                    } else {
                        sprite.frameIndex = 0;
                    }
                }

                break;
            }

            case 7: {
                final Sprite sprite = this;
                if (sprite.firstTick) {
                    sprite.firstTick = false;
                }

                if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                    ++sprite.frameIndex;
                } else {
                    sprite.frameIndex = 0;
                }

                if (!sprite.facingLeft) {
                    sprite.x = GameWorld.hero.getBoxLeft() - 12;
                } else {
                    sprite.x = GameWorld.hero.getBoxLeft() + 12;
                }

                sprite.y = GameWorld.hero.posY;
                sprite.counter--;

                if (sprite.counter < 0) {
                    sprite.alive = false;
                }


                break;
            }

            case 8: {
                final Sprite sprite = this;
                if (sprite.firstTick) {
                    sprite.firstTick = false;

                    sprite.frameIndex = GraphicsUtil.randomBelow(4);
                    sprite.counter = 10;
                    sprite.jumpSpeed = 6;
                    sprite.sequence = 4;

                    sprite.facingLeft = false;
                }

                if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                    ++sprite.frameIndex;
                } else {
                    if (sprite.sequence == 4) {
                        sprite.frameIndex = 0;
                    }
                }

                --sprite.counter;

                if ((sprite.counter < 0) && (sprite.sequence == 4)) {
                    sprite.sequence = 1;
                    sprite.frameIndex = 0;

                    if (sprite.swingLeft) sprite.sequence = 0;
                }


                if (sprite.sequence != 4) {
                    if (sprite.swingLeft) {
                        sprite.x -= sprite.jumpSpeed;
                    } else {
                        sprite.x += sprite.jumpSpeed;
                    }

                    sprite.jumpSpeed += 4;


                    if (sprite.x < GameWorld.cameraX || sprite.x > GameWorld.cameraX + GameWorld.gridSize) {
                        sprite.alive = false;
                    }
                }

                break;
            }

            case 9: {
                final Sprite sprite = this;
                if (sprite.firstTick) {
                    sprite.firstTick = false;
                }
                if (sprite.angle % 5 == 0) ++sprite.spinRate;
                sprite.angle += sprite.spinRate;
                if (sprite.angle > 60) {
                    sprite.angle = 90;
                }

                int tmpOffsetX, tmpOffsetY;

                if (sprite.angle < 60) {
                    tmpOffsetX = sprite.speedX * GraphicsUtil.sinDegrees((int)sprite.angle) >> 8;
                } else {
                    tmpOffsetX = sprite.speedX;
                }

                if (sprite.facingLeft) {
                    sprite.x = sprite.originX - tmpOffsetX;
                } else {
                    sprite.x = sprite.originX + tmpOffsetX;
                }

                if (sprite.angle < 60) {
                    tmpOffsetY = sprite.speedY * GraphicsUtil.sinDegrees((int)sprite.angle) >> 8;
                } else {
                    tmpOffsetY = sprite.speedY;
                }

                sprite.y = sprite.originY + tmpOffsetY;

                if (sprite.angle == 90) {
                    sprite.spinRate = 5;
                }

                if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                    ++sprite.frameIndex;
                } else {
                    sprite.frameIndex = 0;
                }


                if (sprite.bounced) {
                    sprite.bounced = false;
                    sprite.alive = false;


                    for (int i = 0; i < 4; ++i) {
                        Sprite magicSprite = EffectFactory.getInstance().createSprite((byte) 8,
                                false, sheetNames[8],
                                sprite.target);

                        magicSprite.reset(sprite.x, sprite.y, (byte) 10,
                                sprite.facingLeft);

                        magicSprite.setTimer(i + 4);
                        magicSprite.revive();
                    }
                }

                if (tmpOffsetY == sprite.speedY && tmpOffsetX == sprite.speedX) {
                    sprite.bounced = true;
                }

                break;
            }

            case 10:
                Sprite sprite = this;
                if (sprite.alive) {
                    if (sprite.firstTick) {
                        sprite.firstTick = false;
                        sprite.frameIndex = 0;
                    }

                    //Update the sequence
                    if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                        ++sprite.frameIndex;
                    } else {
                        sprite.frameIndex = 0;
                        sprite.alive = false;
                    }
                }
                break;

            case 21:
            case 22:
                sprite = this;
                if (sprite.firstTick) {
                    Fighter.requestShake(2, 10);
                    sprite.firstTick = false;
                }

                if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                    ++sprite.frameIndex;
                } else {
                    sprite.frameIndex = 0;
                    sprite.alive = false;
                }

                if (GameWorld.hero.isIdle()) {
                    if (GraphicsUtil.rectsOverlap(sprite.getDrawBounds(),
                            GameWorld.hero.getBodyRect())) {
                        GameWorld.hero.enterStunned(15, 5, 0);
                        GameWorld.hero.takeDamage(sprite.owner.scoreValue);

                        if (sprite.action == 21) {
                            if (Ghost.spawnFromLeft) {
                                GameWorld.hero.faceRight();
                            } else {
                                GameWorld.hero.faceLeft();
                            }
                        }
                    }
                }
                break;
            case 30:
                sprite = this;
                if (sprite.alive == false) return;
                if (sprite.firstTick) {
                    sprite.hitWall = false;
                    sprite.sequence = 2;
                    sprite.frameIndex = 0;
                    sprite.firstTick = false;
                }

                sprite.gravity = 3;
                sprite.bounds = sprite.getBounds();
                if (!sprite.hitWall) {
                    if (sprite.sequence == 2 &&
                            GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(GameWorld.hero.getBodyRect(), sprite.bounds)) {
                        sprite.sequence++;
                        sprite.frameIndex = 0;
                        GameWorld.hero.dodge(0);
                        GameWorld.hero.takeDamage(sprite.owner.scoreValue);
                    } else if (sprite.sequence == 2 &&
                            GraphicsUtil.rectsOverlap(GameWorld.hero.getWeaponRect(), sprite.bounds)) {
                        sprite.sequence++;
                        sprite.frameIndex = 0;
                    } else {
                        if (sprite.sequence != 3) sprite.y += sprite.gravity;
                    }
                }
                if (sprite.sequence == 3 && !sprite.hitWall) {
                    if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                        ++sprite.frameIndex;
                    } else {
                        sprite.frameIndex = 0;
                        sprite.alive = false;
                        sprite.sequence = 2;
                        sprite.gravity = 3;
                    }
                } else {
                    if (sprite.y > GameWorld.cameraY + Screen.height) {
                        sprite.alive = false;
                        break;
                    }

                    int result = sprite.computeCollisionOffset(sprite.bounds);

                    if (result != 0) {
                        //If first collides with the map, starts deforming
                        if (!sprite.hitWall) {
                            sprite.hitWall = true;
                            sprite.sequence++;
                            sprite.frameIndex = 0;
                        }

                        sprite.y += result;
                    }

                    if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                        ++sprite.frameIndex;
                    } else {
                        sprite.frameIndex = 0;


                        //If already hits something, dies
                        if (sprite.hitWall) {
                            sprite.alive = false;
                            sprite.hitWall = false;
                            sprite.sequence = 2;
                            sprite.gravity = 3;
                        }
                    }
                }
                break;
            case 31:
                sprite = this;
                if (sprite.alive) {
                    sprite.bounds = sprite.getBounds();
                    if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(
                            GameWorld.hero.getBodyRect(), sprite.bounds)) {
                        GameWorld.hero.dodge(0);
                        GameWorld.hero.takeDamage(sprite.owner.scoreValue);
                    }
                    sprite = this;

                    if (Screen.tick % 2 == 0) {
                        if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                            ++sprite.frameIndex;
                        } else {
                            sprite.frameIndex = 0;
                            sprite.alive = false;
                        }
                    }
                }
                break;
            case 32:
                sprite = this;
                if (sprite.alive) {
                    if (Screen.tick % 2 == 0) {
                        if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                            ++sprite.frameIndex;
                        } else {
                            sprite.frameIndex = 0;
                            sprite.alive = false;
                        }
                    }
                    sprite = this;
                    if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(sprite.getBounds(),
                            GameWorld.hero.getBodyRect())) {
                        GameWorld.hero.enterStunned(15, 5, 0);
                        GameWorld.hero.takeDamage(sprite.owner.scoreValue);

                        GameWorld.hero.faceLeft();
                    }
                }
                break;
            case 33:
                updateSwinging();
                break;
            case 40:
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
                sprite = this;
                if (sprite.alive) {
                    if (Screen.tick % 2 == 0) {
                        if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                            ++sprite.frameIndex;
                        } else {
                            sprite.frameIndex = 0;
                            sprite.alive = false;
                        }
                    }
                    sprite = this;
                    if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(sprite.getBounds(),
                            GameWorld.hero.getBodyRect())) {
                        {
                            int result = (int)(GraphicsUtil.overlapDepth(
                                            GameWorld.hero.getBodyRect(), sprite.getBounds()));

                            if (result != 0) {
                                if (!GameWorld.hero.isFacingLeft() && result > 0) {
                                    GameWorld.hero.facingLeft = true;
                                    GameWorld.hero.posX += 21;
                                } else {
                                    if (GameWorld.hero.isFacingLeft() && result < 0) {
                                        GameWorld.hero.facingLeft = false;
                                        GameWorld.hero.posX -= 21;
                                    }
                                }
                            }
                        }

                        GameWorld.hero.enterStunned(10, 8, 0);
                        GameWorld.hero.takeDamage(sprite.owner.scoreValue);
                    }
                }
                break;
            case 52:
                sprite = this;

                if (sprite.firstTick) {
                    sprite.swingLeft = GraphicsUtil.randomBelow(2) == 0 ? true : false;
                    sprite.amplitudeX = (short) (50 + GraphicsUtil.randomBelow(40));
                    sprite.amplitudeY = (short) (67 + GraphicsUtil.randomBelow(60));
                    sprite.angle = 0;
                    sprite.offsetX = 0;
                    sprite.offsetY = 0;
                    sprite.firstTick = false;
                }

                if (sprite.swingLeft) {
                    sprite.offsetX = -(sprite.amplitudeX * GraphicsUtil.sinDegrees((int)sprite.angle) >> 8);
                } else {
                    sprite.offsetX = sprite.amplitudeX * GraphicsUtil.sinDegrees((int)sprite.angle) >> 8;
                }

                sprite.offsetY = sprite.amplitudeY * GraphicsUtil.sinDegrees((int)sprite.angle) >> 8;

                if (Screen.tick % 2 == 0) {
                    if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                        ++sprite.frameIndex;
                    } else {
                        sprite.frameIndex = 0;
                    }
                }

                if ((sprite.angle >= 90)) {
                    sprite.alive = false;
                    sprite.offsetX = 0;
                    sprite.offsetY = 0;
                    sprite.angle = 0;
                }

                //Update degree
                sprite.angle = (sprite.angle < 90) ? (sprite.angle += 10) : 90;
                break;
            case 60:
                sprite = this;
                if (sprite.alive == false) return;
                if (sprite.firstTick) {
                    sprite.sequence = 0;
                    sprite.frameIndex = 0;
                    sprite.markedDone = false;
                    sprite.firstTick = false;
                }

                if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(sprite.getBounds(),
                        GameWorld.hero.getBodyRect())) {
                    if (GraphicsUtil.overlapDepth(sprite.getBounds(), GameWorld.hero.getBodyRect()) > 0) {
                        GameWorld.hero.faceLeft();
                    } else {
                        GameWorld.hero.faceRight();
                    }
                    GameWorld.hero.enterStunned(15, 5, 0);
                    GameWorld.hero.takeDamage(sprite.owner.scoreValue);
                }

                if (sprite.frameIndex < AniData.getFrameCount(sheets[sprite.type], sprite.sequence) - 1) {
                    ++sprite.frameIndex;
                } else {
                    sprite.frameIndex = 0;
                    if (sprite.sequence == 0) {
                        sprite.sequence++;
                        sprite.frameIndex = 0;
                    }
                    if (sprite.sequence == 2) {
                        if (sprite.markedDone) {
                            sprite.alive = false;
                            break;
                        } else {
                            sprite.sequence = 0;
                        }
                    }
                }
                break;
            case 100: {
                final Sprite spirit = this;
                if (spirit.firstTick) {
                    spirit.velocityX = spirit.reversed ? -8 : 8;
                    spirit.firstTick = false;
                }
                spirit.x += spirit.velocityX;
                if (spirit.frameIndex < AniData.getFrameCount(sheets[spirit.type], spirit.sequence) - 1) {
                    ++spirit.frameIndex;
                } else {
                    spirit.frameIndex = 0;
                }
                if (spirit.x - GameWorld.cameraX > Screen.width + 30
                        || spirit.x - GameWorld.cameraX < -30) {
                    spirit.alive = false;
                }
                break;
            }
            case 101: {
                final Sprite spirit = this;
                if (spirit.firstTick) {
                    spirit.velocityX = spirit.reversed ? -10 : 10;
                    spirit.firstTick = false;
                }
                spirit.x += spirit.velocityX;
                if (spirit.frameIndex < AniData.getFrameCount(sheets[spirit.type], spirit.sequence) - 1) {
                    ++spirit.frameIndex;
                } else {
                    spirit.frameIndex = 0;
                }
                if (spirit.x - GameWorld.cameraX > Screen.width + 30
                        || spirit.x - GameWorld.cameraX < -30) {
                    spirit.alive = false;
                }
                break;
            }
            case 102:
                break;
            case 103: {
                final Sprite spirit = this;
                if (spirit.firstTick) {
                    spirit.velocityX = spirit.reversed ? -10 : 10;
                    spirit.firstTick = false;
                }
                spirit.x += spirit.velocityX;
                if (spirit.frameIndex < AniData.getFrameCount(sheets[spirit.type], spirit.sequence) - 1) {
                    ++spirit.frameIndex;
                } else {
                    spirit.frameIndex = 0;
                }
                if (spirit.x - GameWorld.cameraX > Screen.width + 30
                        || spirit.x - GameWorld.cameraX < -30) {
                    spirit.alive = false;
                }
                break;
            }
            case 104:
                break;
            case 105:
                break;
            case 106: {
                final Sprite spirit = this;
                if (spirit.firstTick) {
                    spirit.firstTick = false;
                    spirit.pickCount = 0;
                }

                if (GameWorld.hero.isFacingLeft()) {
                    spirit.x = GameWorld.hero.posX - GameWorld.hero.getBodyRect().width - 15;
                    spirit.y = GameWorld.hero.posY - (GameWorld.hero.getBodyRect().height / 3);
                } else {
                    spirit.x = GameWorld.hero.posX - 10;
                    spirit.y = GameWorld.hero.posY - (GameWorld.hero.getBodyRect().height / 3);
                }
                if (spirit.frameIndex < AniData.getFrameCount(sheets[spirit.type], spirit.sequence) - 1) {
                    ++spirit.frameIndex;
                } else {
                    spirit.frameIndex = 0;
                    spirit.pickCount++;

                    if (spirit.pickCount >= 3) {
                        spirit.alive = false;
                        GameWorld.hero.setFireHeld(false);
                    }
                }
                break;
            }
            case 107: {
                final Sprite spirit = this;
                if (spirit.firstTick) {
                    spirit.velocityX = spirit.reversed ? -10 : 10;
                    spirit.firstTick = false;
                }

                if (spirit.counter > 0) {
                    spirit.counter--;
                } else {
                    spirit.x += spirit.velocityX;
                }

                if (spirit.frameIndex < AniData.getFrameCount(sheets[spirit.type], spirit.sequence) - 1) {
                    ++spirit.frameIndex;
                } else {
                    spirit.frameIndex = 0;
                }
                if (spirit.x - GameWorld.cameraX > Screen.width + 30
                        || spirit.x - GameWorld.cameraX < -30) {
                    spirit.alive = false;
                }
                break;
            }
            case 108: {
                final Sprite spirit = this;
                if (spirit.firstTick) {
                    spirit.velocityX = spirit.reversed ? -10 : 10;
                    spirit.firstTick = false;
                }
                spirit.x += spirit.velocityX;
                if (spirit.frameIndex < AniData.getFrameCount(sheets[spirit.type], spirit.sequence) - 1) {
                    ++spirit.frameIndex;
                } else {
                    spirit.frameIndex = 0;
                }
                if (spirit.x - GameWorld.cameraX > Screen.width + 30
                        || spirit.x - GameWorld.cameraX < -30) {
                    spirit.alive = false;
                }
                break;
            }
            case 109: {
                final Sprite spirit = this;
                if (spirit.firstTick) {
                    spirit.gravity = -8;
                    spirit.velocityX = spirit.reversed ? -8 : 8;
                    spirit.blocked = false;
                    spirit.firstTick = false;
                }

                if (spirit.blocked) {
                    spirit.alive = false;
                    break;
                }

                if (spirit.gravity < 14) {
                    spirit.gravity += 2;
                }
                spirit.x += spirit.velocityX;
                spirit.y += spirit.gravity;
                spirit.bounds = AniData.getFrameRect(sheets[spirit.type], spirit.sequence,
                                spirit.frameIndex, spirit.facingLeft);
                spirit.bounds.translate(spirit.x, spirit.y);
                int result = 0;

                for (int i = 0; i < GameWorld.map.hotspots[1].length; ++i) {
                    if (GraphicsUtil.rectsOverlap(spirit.bounds, GameWorld.map.hotspots[1][i])) {
                        result
                                = (spirit.bounds.y + spirit.bounds.height - GameWorld.map.hotspots[1][i].y);

                        break;
                    }
                }

                if (result != 0) {
                    spirit.blocked = true;
                    spirit.y -= result;
                }
                break;
            }
            default:
                break;
        }
    }

    private void updateFalling() {
        if (!alive) return;

        if (firstTick) {
            hitWall = false;
            firstTick = false;
        }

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

        if (gravity < 14) {
            gravity += 2;
        }

        //If it doesn't hit anything
        if (!hitWall) {
            if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(GameWorld.hero.getBodyRect(), bounds)) {
                sequence = 2;
                frameIndex = 0;
                GameWorld.hero.dodge(0);
                GameWorld.hero.takeDamage(owner.scoreValue);
            } else if (GraphicsUtil.rectsOverlap(GameWorld.hero.getWeaponRect(), bounds)) {
                sequence = 2;
                frameIndex = 0;
            } else if (sequence != 2) {
                y += gravity;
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
                gravity = 8;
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
                    gravity = 8;
                    GraphicsUtil.debugLog("3   isAlive", alive + "");
                }
            }
        }

        if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(getBounds(), GameWorld.hero.getBodyRect())) {
            GameWorld.hero.dodge(0);
        }
    }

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
                GameWorld.hero.faceLeft();
            } else {
                GameWorld.hero.faceRight();
            }

            GameWorld.hero.enterStunned(10, 8, 0);
            GameWorld.hero.takeDamage(owner.scoreValue);
        }
    }

    private int computeCollisionOffset(final Bounds box) {
        int up = 0;
        int down = 0;

        for (int i = GameWorld.map.hotspots[1].length - 1; i >= 0; --i) {

            final Bounds hotspot = GameWorld.map.hotspots[1][i];
            final Bounds spriteBounds = box;
            int result = 0;

            //If it collides with the hotspot
            if (GraphicsUtil.rectsOverlap(spriteBounds, hotspot)) {
                //Type 2 hotspots are ignored
                if (hotspot.type == 2) {
                }
                    //Type 1: pushed up onto the top edge
                else if (hotspot.type == 1) {
                    result = hotspot.y - spriteBounds.y - spriteBounds.height;
                }
                    //Type 4 slope
                else if (hotspot.type == 4) {
                    int pivotX = spriteBounds.x;
                    int pivotY = spriteBounds.y + spriteBounds.height;

                    //If x position is out of the boundary, does nothing
                    if (pivotX < hotspot.x
                            || pivotX > hotspot.x + hotspot.width) {
                    }
                        //If is within the boundary
                    else {
                        int offsetInX = pivotX - hotspot.x;
                        int offsetInY = pivotY - hotspot.y;

                        if (offsetInX < offsetInY) {
                            result = offsetInX - offsetInY;
                        }
                    }
                }
                    //Type 3 slope
                else if (hotspot.type == 3) {
                    int pivotX = spriteBounds.x;
                    int pivotY = spriteBounds.y + spriteBounds.height;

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

    public final void reset(int x, int y, byte request, boolean facingLeft) {
        this.x = x;
        this.y = y;
        originX = this.x;
        originY = this.y;
        action = request;
        reversed = !facingLeft;
        if (request == 8) {
            swingLeft = facingLeft;
        }
        this.facingLeft = facingLeft;
        firstTick = true;
        alive = true;
    }

    public final void spawn(final int x, final int y, final boolean facingLeft,
                            final byte request, final int frame) {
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
        if (!alive) return;

        if (action != 40 && action != 41 && action != 42 &&
                timer > 0) {
            return;
        }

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
            for (int i = (getScreenY() >> 6) + 1; i >= 0; --i) {
                AniData.draw(g, sheets[type], getScreenX(), getScreenY() - (i << 6),
                        sequence, frameIndex, facingLeft);
            }
        }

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

    private Bounds getDrawBounds() {
        int mul = (getScreenY() >> 6) + 1;
        bounds = AniData.getFrameRect(sheets[type], sequence, frameIndex, facingLeft);
        bounds.y = bounds.y * mul;
        bounds.height = bounds.height * mul;
        bounds.translate(x + offsetX, y - offsetY);
        return bounds;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
        this.frameIndex = 0;
    }

    public final void revive() {
        alive = true;
        firstTick = true;
    }

    public final void setTimer(int timer) {
        this.timer = timer;
    }
}

/*
 * Runs one animated visual effect. play places it, resets its state and reads the frame count for
 * its kind from shared static frame tables, which must be loaded before play or render. update is
 * called once per tick: it first spends any delay, then either steps a one-shot animation or, for
 * kinds 2 and 100, moves the effect toward the hero's body center and switches it off when its box
 * overlaps the hero's body box. render draws the current frame at world position minus the camera
 * offset. Both update and render do nothing while the effect is inactive or delayed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Effect - 特效实体，逐帧动画
 */
public final class Effect implements Renderable {

    /** 动作索引 */
    private int sequence;
    /** 当前帧 */
    private int frame;
    /** 总帧数 */
    private int frameCount;

    /** 延迟帧数 */
    private int delay;

    /** 特效位置 */
    private int posX, posY;
    /** 是否激活 */
    public boolean active;
    /** 是否水平镜像 */
    private boolean mirrored;
    /** 是否循环播放 */
    private boolean looping;
    /** 特效类型 */
    public byte kind;
    /** 追击特效子类型(0/1/2) */
    public byte variant;
    /** 碰撞检测区域 */
    private Bounds hitBox;
    /** 追击首次更新标志 */
    private boolean firstTick;
    /** 追击速度 */
    private int velX, velY;
    /** 加速度 */
    private int accel;
    /** Y轴目标位置 */
    private int targetY;
    /** 是否已到达目标位置 */
    private boolean reached;

    /* ==================== 帧数据 ==================== */
    /** 按武器类型索引的四组特效帧 */
    public static AniData[][] classFrames;
    /** 类型14的特效帧 */
    public static AniData dashFrames;
    /** 追击特效帧(variant 0) */
    public static AniData frontFrames;
    /** 追击特效帧(variant 1) */
    public static AniData sideFrames;
    /** 追击特效帧(variant 2) */
    public static AniData backFrames;
    /** 类型0的特效帧 */
    public static AniData idleFrames;
    /** 类型1的特效帧 */
    public static AniData runFrames;
    /** 类型13的特效帧 */
    public static AniData specialFrames;

    public static javax.microedition.lcdui.Image shadowImage;
    public static javax.microedition.lcdui.Image glowImage;
    public static javax.microedition.lcdui.Image flashImage;

    /**
     * 构造函数
     * 
     * @param kind 特效类型
     */
    public Effect(byte kind) {
        // Kind is fixed for the life of the object, and play, render and update all branch on it.
        // The effect stays inactive until play is called.
        this.kind = kind;
        this.active = false;
        // Starts as an empty box. Kind 100 gives it a size in play, and kind 2 replaces it on
        // every moving tick with the current frame's box.
        this.hitBox = new Bounds();
    }

    /**
     * 设置延迟帧数
     * 
     * @param d 延迟帧数
     */
    public final void setDelay(int d) {
        // While delay is above zero, update only counts it down, and render draws nothing. play
        // does not reset delay, so it can be set before or after play. For example, setDelay(5)
        // hides the effect and holds it still for five updates.
        this.delay = d;
    }

    /**
     * 播放特效
     * 
     * @param x        X坐标
     * @param y        Y坐标
     * @param um       未使用参数
     * @param mirrored  是否镜像
     */
    public final void play(int x, int y, boolean um, boolean mirrored) {
        // play fully resets a reused effect: position, frame, looping, chase flags and activity
        // are all set again here.
        this.posX = x;
        this.posY = y;
        this.frame = 0;
        this.looping = false;
        // firstTick makes the chase code zero its speeds on the first moving update, so every
        // replay starts slow.
        this.firstTick = true;
        this.reached = false;
        this.active = true;
        this.mirrored = mirrored;

        // Every kind starts in sequence 0. Only kind 2 later moves on to sequence 1.
        this.sequence = 0;
        this.frame = 0;
        switch (this.kind) {
            case 0:
                this.frameCount = AniData.getFrameCount(idleFrames, this.sequence);
                break;
            case 1:
                this.frameCount = AniData.getFrameCount(runFrames, this.sequence);
                break;
            case 2:
                // Variant picks the table for kind 2. A variant outside 0 to 2 leaves frameCount
                // as it was after the previous play.
                if (this.variant == 1) {
                    this.frameCount = AniData.getFrameCount(sideFrames, this.sequence);
                } else if (this.variant == 0) {
                    this.frameCount = AniData.getFrameCount(frontFrames, this.sequence);
                } else if (this.variant == 2) {
                    this.frameCount = AniData.getFrameCount(backFrames, this.sequence);
                }
                break;
            case 3:
            case 7:
            case 10:
                // The frame row is chosen by the hero's weaponType at the moment play runs. Kinds
                // 3, 7 and 10 use slot 0, kinds 4, 8 and 11 use slot 1, kinds 5, 9 and 12 use slot
                // 2, and kind 6 uses slot 3.
                this.frameCount = AniData.getFrameCount(classFrames[GameWorld.hero.weaponType][0], this.sequence);
                break;
            case 4:
            case 8:
            case 11:
                this.frameCount = AniData.getFrameCount(classFrames[GameWorld.hero.weaponType][1], this.sequence);
                break;
            case 5:
            case 9:
            case 12:
                this.frameCount = AniData.getFrameCount(classFrames[GameWorld.hero.weaponType][2], this.sequence);
                break;
            case 6:
                this.frameCount = AniData.getFrameCount(classFrames[GameWorld.hero.weaponType][3], this.sequence);
                break;
            case 13:
                this.frameCount = AniData.getFrameCount(specialFrames, this.sequence);
                break;
            case 14:
                this.frameCount = AniData.getFrameCount(dashFrames, this.sequence);
                break;
            case 100:
                // Kind 100 has no frame animation, only an 11 by 15 box. Its first target is 70
                // pixels above the start: a start y of 200 gives a targetY of 130.
                this.hitBox.width = 11;
                this.hitBox.height = 15;
                this.targetY = this.posY - 70;
                break;
        }
    }

    /**
     * 渲染特效
     */
    public final void render(javax.microedition.lcdui.Graphics g) {
        // An inactive or still-delayed effect draws nothing, not even its box.
        if (!this.active) return;
        if (this.delay > 0) return;
        switch (this.kind) {
            case 0:
                // World coordinates become screen coordinates by subtracting the camera position.
                // Sequence, frame and mirroring come from the state that play and update keep.
                AniData.draw(g, idleFrames,
                        this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                        this.sequence, this.frame, this.mirrored);
                break;
            case 1:
                AniData.draw(g, runFrames,
                        this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                        this.sequence, this.frame, this.mirrored);
                break;
            case 2:
                if (this.variant == 1) {
                    AniData.draw(g, sideFrames,
                            this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                            this.sequence, this.frame, this.mirrored);
                } else if (this.variant == 0) {
                    AniData.draw(g, frontFrames,
                            this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                            this.sequence, this.frame, this.mirrored);
                } else if (this.variant == 2) {
                    AniData.draw(g, backFrames,
                            this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                            this.sequence, this.frame, this.mirrored);
                }
                break;
            case 3:
            case 7:
            case 10:
                // Each slot is drawn only if the weapon's row is long enough. For example, a row
                // of length 2 shows kinds 3, 7, 10, 4, 8 and 11, but not 5, 9, 12 or 6.
                if (classFrames[GameWorld.hero.weaponType].length > 0) {
                    AniData.draw(g, classFrames[GameWorld.hero.weaponType][0],
                            this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                            this.sequence, this.frame, this.mirrored);
                }
                break;
            case 4:
            case 8:
            case 11:
                if (classFrames[GameWorld.hero.weaponType].length >= 2) {
                    AniData.draw(g, classFrames[GameWorld.hero.weaponType][1],
                            this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                            this.sequence, this.frame, this.mirrored);
                }
                break;
            case 5:
            case 9:
            case 12:
                if (classFrames[GameWorld.hero.weaponType].length >= 3) {
                    AniData.draw(g, classFrames[GameWorld.hero.weaponType][2],
                            this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                            this.sequence, this.frame, this.mirrored);
                }
                break;
            case 6:
                if (classFrames[GameWorld.hero.weaponType].length >= 4) {
                    AniData.draw(g, classFrames[GameWorld.hero.weaponType][3],
                            this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                            this.sequence, this.frame, this.mirrored);
                }
                break;
            case 13:
                AniData.draw(g, specialFrames,
                        this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                        this.sequence, this.frame, this.mirrored);
                break;
            case 14:
                AniData.draw(g, dashFrames,
                        this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY,
                        this.sequence, this.frame, false);
                break;
            case 100:
                // Kind 100 draws a single image instead of frames. In MIDP an anchor of 0 is
                // treated as top-left.
                g.drawImage(GameWorld.iconImage, this.posX - GameWorld.cameraX, this.posY - GameWorld.cameraY, 0);
                break;
        }
        // 绘制碰撞调试框
        g.setColor(0xFF);
        GraphicsUtil.drawDebugRect(g, this.hitBox);
    }

    // ==================== 更新 ====================

    /**
     * 更新特效动画帧
     */
    public final void update() {
        if (!this.active) return;
        // The update that brings delay down to zero still returns early, so animation and motion
        // begin on the following update.
        if (this.delay > 0) {
            this.delay--;
            return;
        }
        // Kinds 2 and 100 have their own motion logic. Every other kind is a plain frame-by-frame
        // animation that advances once per update.
        switch (this.kind) {
            case 2:
                updatePursueAttack();
                return;
            case 100:
                updateStarOrb();
                return;
            default:
                // With frameCount 4, frames 0, 1, 2 and 3 each show for one update, and the next
                // update then switches the effect off. play clears looping, so a freshly played
                // effect ends this way.
                if (this.frame < this.frameCount - 1) {
                    this.frame++;
                } else if (this.looping) {
                    this.frame = 0;
                } else {
                    this.active = false;
                }
                return;
        }
    }

    /**
     * 追击攻击特效更新(飞向英雄位置)
     */
    private void updatePursueAttack() {
        // The speeds reset only on the first update after play, not every tick.
        if (this.firstTick) {
            this.velY = 0;
            this.velX = 0;
            this.accel = 1;
            this.firstTick = false;
        }
        // 帧动画推进：每2tick推进1帧
        if (Screen.tick % 2 == 0) {
            // Sequence 0 plays through once. At its end the effect moves to sequence 1, and from
            // then on sequence 1 restarts at frame 0 each time it ends, so it loops until a hit.
            if (this.frame < this.frameCount - 1) {
                this.frame++;
            } else {
                this.sequence = 1;
                if (this.sequence == 1) {
                    // frameCount is read again for sequence 1. Here any variant other than 0 or 2
                    // falls back to the side frames, unlike in play and render.
                    this.frameCount = AniData.getFrameCount(this.variant == 0 ? frontFrames : this.variant == 2 ? backFrames : sideFrames, this.sequence);
                }
                this.frame = 0;
            }
        }
        // 切换到第二段动画后才移动
        if (this.sequence != 0) {
            // With accel 1, the per-tick step grows 1, 2, 3 and so on, on both axes. After n
            // moving ticks an axis has covered up to n(n+1)/2 pixels, so ten ticks cover 55.
            this.velX += this.accel;
            this.velY += this.accel;
            // Y轴追击
            if (this.posY != GameWorld.hero.getBodyCenterY()) {
                if (GameWorld.hero.getBodyCenterY() - this.posY > 0) {
                    this.posY += this.velY;
                    if (this.posY > GameWorld.hero.getBodyCenterY()) {
                        this.posY = GameWorld.hero.getBodyCenterY();
                    }
                } else {
                    this.posY -= this.velY;
                    if (this.posY < GameWorld.hero.getBodyCenterY()) {
                        this.posY = GameWorld.hero.getBodyCenterY();
                    }
                }
            }
            // X轴追击
            if (this.posX != GameWorld.hero.getBodyCenterX()) {
                if (GameWorld.hero.getBodyCenterX() - this.posX > 0) {
                    this.posX += this.velX;
                    if (this.posX > GameWorld.hero.getBodyCenterX()) {
                        this.posX = GameWorld.hero.getBodyCenterX();
                    }
                } else {
                    this.posX -= this.velX;
                    if (this.posX < GameWorld.hero.getBodyCenterX()) {
                        this.posX = GameWorld.hero.getBodyCenterX();
                    }
                }
            }
            // 碰撞检测
            Bounds heroRect = GameWorld.hero.getBodyRect();
            if (this.variant == 0) {
                // hitBox is replaced by the current frame's box, which is relative to the frame
                // anchor, and then shifted to world position. A variant outside 0 to 2 keeps the
                // previous box.
                this.hitBox = AniData.getBoxRect(frontFrames, this.sequence, this.frame, this.mirrored);
            } else if (this.variant == 1) {
                this.hitBox = AniData.getBoxRect(sideFrames, this.sequence, this.frame, this.mirrored);
            } else if (this.variant == 2) {
                this.hitBox = AniData.getBoxRect(backFrames, this.sequence, this.frame, this.mirrored);
            }
            this.hitBox.translate(this.posX, this.posY);

            // Touching the hero's body box ends the effect. In this method, deactivation is the
            // only result of a hit.
            if (GraphicsUtil.rectsOverlap(heroRect, this.hitBox)) {
                this.active = false;
            }
        }
    }

    /**
     * 先移动到目标高度，再追向英雄位置
     */
    private void updateStarOrb() {
        if (!this.active) return;
        // Phase one: the orb moves 2 pixels per tick toward targetY, clamped at the end. From y
        // 200 to 130 this takes 35 ticks.
        if (this.posY != this.targetY) {
            if (this.targetY - this.posY > 0) {
                this.posY += 2;
                if (this.posY > this.targetY) {
                    this.posY = this.targetY;
                }
            } else {
                this.posY -= 2;
                if (this.posY < this.targetY) {
                    this.posY = this.targetY;
                }
            }
            // reached is latched. The chase below can move posY away from targetY afterwards
            // without restarting phase one.
            if (this.posY == this.targetY) {
                this.reached = true;
            }
        }
        // Phase two uses the same accelerating, per-axis, clamped chase as kind 2, with its speeds
        // zeroed on the first chasing tick.
        if (this.reached) {
            if (this.firstTick) {
                this.velY = 0;
                this.velX = 0;
                this.accel = 1;
                this.firstTick = false;
            }
            this.velX += this.accel;
            this.velY += this.accel;
            // 追击英雄位置
            if (this.posY != GameWorld.hero.getBodyCenterY()) {
                if (GameWorld.hero.getBodyCenterY() - this.posY > 0) {
                    this.posY += this.velY;
                    if (this.posY > GameWorld.hero.getBodyCenterY()) {
                        this.posY = GameWorld.hero.getBodyCenterY();
                    }
                } else {
                    this.posY -= this.velY;
                    if (this.posY < GameWorld.hero.getBodyCenterY()) {
                        this.posY = GameWorld.hero.getBodyCenterY();
                    }
                }
            }
            if (this.posX != GameWorld.hero.getBodyCenterX()) {
                if (GameWorld.hero.getBodyCenterX() - this.posX > 0) {
                    this.posX += this.velX;
                    if (this.posX > GameWorld.hero.getBodyCenterX()) {
                        this.posX = GameWorld.hero.getBodyCenterX();
                    }
                } else {
                    this.posX -= this.velX;
                    if (this.posX < GameWorld.hero.getBodyCenterX()) {
                        this.posX = GameWorld.hero.getBodyCenterX();
                    }
                }
            }
            // The box keeps the 11 by 15 size set in play and is placed at the orb's current
            // position before the overlap test.
            this.hitBox.setPosition(this.posX, this.posY);
            if (GraphicsUtil.rectsOverlap(GameWorld.hero.getBodyRect(), this.hitBox)) {
                this.active = false;
            }
        }
    }
}

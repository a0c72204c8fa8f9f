/*
 * Represents an interactive point in a level that acts when a fighter with the right weapon type
 * triggers it. The caller positions it with setPosition, which also makes it visible, steps its
 * looping animation with advanceFrame, and refreshes its world-space box with buildHitBox. trigger
 * then runs one of several effects chosen by mode: a soul pickup, a teleport, a full refill or a
 * random buff. Some of these also append the bonus id to GameWorld.bonusLog or set static flags on
 * Screen and Fighter.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Spawner - 关卡内可触发的掉落点
 */
public final class Spawner {

    /** 是否可见 */
    public boolean visible;
    /** 动画序号(Spawner.labels 的下标) */
    public int aniId;
    /** 掉落类型 */
    public int mode;
    /** 瞬移后置位的标记 */
    public static boolean pendingBonus;
    /** 冷却计数器 */
    public int cooldown;
    /** 加成条目ID */
    public int bonusId;

    /* === 动画帧 === */
    private AniData frames;
    private int frameIndex;
    private int drawX, drawY;
    private int targetX, targetY;
    private int soulType;

    /** 碰撞检测区域 */
    private Bounds hitBox;

    /** 生成器数量计数 */
    public static int spawnCount;

    /** 标签资源 */
    public static String[] labels;

    /**
     * 构造函数
     * @param aniId 动画序号
     * @param mode  生成类型
     */
    public Spawner(int aniId, int mode) {
        // bonusId starts at -1 until assigned.
        this.hitBox = new Bounds();
        this.bonusId = -1;
        this.aniId = aniId;
        this.mode = mode;
    }

    /**
     * 设置动画帧
     * @param frames 帧动画数据
     */
    public final void setFrames(AniData frames) {
        this.frames = frames;
    }

    /**
     * 渲染生成器
     * @param g 图形上下文
     */
    public final void render(Graphics g) {
        if (!this.visible) return;
        AniData.draw(g, this.frames,
                this.drawX - GameWorld.cameraX, this.drawY - GameWorld.cameraY,
                0, this.frameIndex, false);
    }

    /**
     * 检测武器类型是否匹配，匹配则触发效果
     * @param fighter 战士
     */
    public final void tryTrigger(Fighter fighter) {
        if (this.mode == 0) {
            // Mode 0 responds only to weapon type 1. Every other mode responds only to weapon type
            // 2.
            if (fighter.weaponType != 1) return;
            trigger(fighter);
        } else {
            if (fighter.weaponType != 2) return;
            trigger(fighter);
        }
    }

    /**
     * 推进动画帧
     */
    public final void advanceFrame() {
        // Only sequence 0 is used. It wraps to frame 0 after its last frame.
        if (this.frameIndex < AniData.getFrameCount(this.frames, 0) - 1) {
            this.frameIndex++;
        } else {
            this.frameIndex = 0;
        }
    }

    /**
     * 设置生成器位置
     * @param x X坐标
     * @param y Y坐标
     */
    public final void setPosition(int x, int y) {
        this.drawX = x;
        this.drawY = y;
        // Placing the spawner is what makes it visible, since a new spawner starts hidden.
        this.visible = true;
    }

    /**
     * 设置瞬移目标位置
     * @param tx 目标X
     * @param ty 目标Y
     */
    public final void setTarget(int tx, int ty) {
        this.targetX = tx;
        this.targetY = ty;
    }

    /**
     * 构建碰撞框
     * @return 碰撞框
     */
    public final Bounds buildHitBox() {
        // The box comes from the current frame, relative to its anchor, shifted to the draw
        // position. trigger reads the center of this box, so it should be rebuilt before a
        // trigger.
        this.hitBox = AniData.getBoxRect(this.frames, 0, this.frameIndex, false);
        this.hitBox.translate(this.drawX, this.drawY);
        return this.hitBox;
    }

    /* ========== 触发逻辑 ========== */

    /**
     * 触发掉落效果(按mode执行对应逻辑)
     * @param fighter 英雄
     */
    private void trigger(Fighter fighter) {
        // cooldown is decremented before the check, and the effect runs once it is zero or below.
        // From 0 the effect runs on the first call. From 3, the third call runs it.
        this.cooldown--;
        if (this.cooldown > 0) {
            return;
        }
        switch (this.mode) {
            case 0:
                this.soulType = 2;
                fighter.absorbSouls(this.soulType, 1);
                Effect orbEffect = EffectFactory.getInstance().createEffect(2, this.soulType);
                // The orb appears at the center of the most recently built box and waits 5 updates
                // before it shows.
                orbEffect.play(this.hitBox.getCenterX(), this.hitBox.getCenterY(), false, false);
                orbEffect.setDelay(5);
                // Appends a marker such as "@bonus5&" for bonusId 5 to the running log. The
                // spawner then hides, so it cannot be drawn again.
                GameWorld.bonusLog = new StringBuffer(String.valueOf(GameWorld.bonusLog)).append("@bonus").append(this.bonusId).append("&").toString();
                this.visible = false;
                return;
            case 2: // 瞬移
                // Teleports the fighter to the coordinates given by setTarget. It sets the pending
                // flag and locks screen input, but the spawner stays visible.
                fighter.posX = this.targetX;
                fighter.posY = this.targetY;
                pendingBonus = true;
                Screen.inputLocked = true;
                this.cooldown = 1;
                return;
            case 3: // 回满生命和法力
                GameWorld.hero.hp = GameWorld.hero.maxLife;
                GameWorld.hero.mp = GameWorld.hero.maxMagic;
                this.cooldown = 1;
                // The soul type comes from GraphicsUtil.randomBelow(2). This spawner is not
                // hidden, so it can refill again.
                this.soulType = GraphicsUtil.randomBelow(2);
                fighter.absorbSouls(this.soulType, 1);
                Effect bloodEffect = EffectFactory.getInstance().createEffect(2, this.soulType);
                bloodEffect.play(this.hitBox.getCenterX(), this.hitBox.getCenterY(), false, false);
                bloodEffect.setDelay(1);
                return;
            case 4: // 随机Buff
                // All three buffs are cleared first, so only one is active at a time. The start
                // time is recorded just before the choice.
                Fighter.rageMode = false;
                Fighter.defenseUp = false;
                Fighter.criticalUp = false;
                Fighter.buffStartTime = System.currentTimeMillis();
                // Result 0 gives rage, 2 gives defense, and any other value gives critical.
                int buff = GraphicsUtil.randomBelow(3);
                if (buff == 0) {
                    Fighter.rageMode = true;
                } else if (buff == 2) {
                    Fighter.defenseUp = true;
                } else {
                    Fighter.criticalUp = true;
                }
                // Equipment is reapplied so the new buff flags take effect in the hero's stats.
                GameWorld.hero.applyEquipment(GameWorld.hero.equipment);
                this.visible = false;
                GameWorld.bonusLog = new StringBuffer(String.valueOf(GameWorld.bonusLog)).append("@bonus").append(this.bonusId).append("&").toString();
                return;
            default:
                return;
        }
    }
}

/**
 * Stat - 角色属性数据(成长属性系统)
 */
public final class Stat {

    /** 属性类型 */
    public byte type;
    /** 属性分类(决定数值公式) */
    public int tier;
    public int bonus;
    /** 属性等级 */
    public byte level;
    /** 属性实际数值 */
    public int currentValue;
    /** 是否已满级 */
    public boolean maxed;
    /** 当前经验值 */
    public int accumulated;
    /** 升级所需经验阈值 */
    public int threshold;

    /**
     * Nine display names, one for each type constant 0 to 8, read only by nameOf.
     */
    private static String[] NAMES = {
        "\u653b\u51fb\u529b", "\u66b4\u51fb\u7387", "\u66b4\u51fb\u500d\u7387",
        "\u6280\u80fd", "\u9632\u5fa1", "\u751f\u547d",
        "\u6cd5\u529b", "\u751f\u547d\u6062\u590d", "\u6cd5\u529b\u6062\u590d"
    };

    /**
     * Leaves every field at its Java default, so threshold and currentValue stay 0 until setLevel
     * is called.
     */
    public Stat() {}

    /**
     * 构造属性
     * @param type 属性类型
     * @param tier 属性分类
     */
    public Stat(byte type, int tier) {
        this.type = type;
        this.tier = tier;
        this.accumulated = 0;
        this.level = 0;
        // Both values depend on the level set just above, which is why they are computed after it.
        this.threshold = computeThreshold();
        this.currentValue = computeValue();
    }

    /**
     * 设置属性等级
     * @param level 属性等级(0-10)
     */
    public final void setLevel(byte level) {
        // The level is set directly and any collected progress is dropped, except at level 10,
        // where the bar is shown full. Above 10 nothing is capped: the formulas still compute
        // values, but the stat is not marked maxed.
        this.level = level;
        this.threshold = computeThreshold();
        this.currentValue = computeValue();
        if (level == 10) {
            this.maxed = true;
            this.accumulated = this.threshold;
        } else {
            this.maxed = false;
            this.accumulated = 0;
            this.threshold = computeThreshold();
        }
    }

    /**
     * 经验达到阈值时升一级
     * @return 升级后剩余的经验值，未升级时返回-1
     */
    public final int collectGain() {
        // At most one level is gained per call. With accumulated 1200 at level 0, threshold 500:
        // the stat rises to level 1 and returns 700, and the new threshold is 700.
        if (this.level < 10 && this.accumulated >= this.threshold) {
            this.level++;
            this.currentValue = computeValue();
            // The surplus is returned rather than kept, because accumulated is reset below.
            int remaining = this.accumulated - this.threshold;
            // On reaching level 10, the bar is pinned at its last threshold, 6000, and later calls
            // return -1.
            if (this.level == 10) {
                this.maxed = true;
                this.accumulated = this.threshold;
            } else {
                this.accumulated = 0;
                this.threshold = computeThreshold();
            }
            return remaining;
        }
        return -1;
    }

    /**
     * 计算属性实际数值
     * @return 属性值(按类型和分类计算)
     */
    private int computeValue() {
        // Value depends on both type and tier. Types 0 to 3 recognize tiers 0 to 3, and types 4 to
        // 8 respond only to tier 4. Any other combination yields 0.
        switch (this.type) {
            case TYPE_ATK: // 攻击力
                switch (this.tier) {
                    // Linear in level + 1, so even level 0 has a value. For example, tier 1 at
                    // level 2 gives 80 × 3 = 240.
                    case 0: return 60 * (this.level + 1);
                    case 1: return 80 * (this.level + 1);
                    case 2: return 50 * (this.level + 1);
                    case 3: return 90 * (this.level + 1);
                }
                return 0;
            case TYPE_CRIT: // 暴击率
                switch (this.tier) {
                    // Integer division truncates. For example, tier 0 at level 3 gives 75 / 10 =
                    // 7.
                    case 0: return 25 * this.level / 10;
                    case 1: return 10 * this.level / 10;
                    case 2: return 30 * this.level / 10;
                    case 3: return 15 * this.level / 10;
                }
                return 0;
            case TYPE_CRIT_MULT: // 暴击倍率
                switch (this.tier) {
                    case 0: return this.level * 1;
                    case 1: return this.level * 2;
                    case 2: return this.level * 1;
                    // Addition binds before the shift, so this is (level + 1) / 2 rounded down.
                    // Level 4 gives 2.
                    case 3: return this.level + 1 >> 1;
                }
                return 0;
            case TYPE_SKILL: // 技能
                switch (this.tier) {
                    case 0: return 30 * (this.level + 1);
                    case 1: return 80 * (this.level + 1);
                    case 2: return 20 * (this.level + 1);
                    case 3: return 135 * (this.level + 1);
                }
                return 0;
            case TYPE_DEF: // 防御
                // Tier 4 only. For example, level 3 gives 10 + 90 = 100.
                if (this.tier == 4) return 10 + 30 * this.level;
                return 0;
            case TYPE_LIFE: // 生命
                if (this.tier == 4) return 100 + 200 * this.level;
                return 0;
            case TYPE_MAGIC: // 法力
                if (this.tier == 4) return 50 + 100 * this.level;
                return 0;
            case TYPE_HP_REGEN: // 生命恢复
                if (this.tier == 4) {
                    // A piecewise table by level: 0→0, 1→10, 2→20 up to 8→140 in steps of 20, then
                    // 9→170 and 10 or more→200.
                    if (this.level < 2) return 10 * this.level;
                    if (this.level < 9) return 20 * (this.level - 1);
                    if (this.level == 9) return 170;
                    return 200;
                }
                return 0;
            case TYPE_MP_REGEN: // 法力恢复
                if (this.tier == 4) {
                    // Mana regeneration follows the HP table at half the values: 1→5, 2→10, 8→70,
                    // 9→85, then 100.
                    if (this.level < 2) return 5 * this.level;
                    if (this.level < 9) return 10 * (this.level - 1);
                    if (this.level == 9) return 85;
                    return 100;
                }
                return 0;
        }
        return 0;
    }

    /**
     * 计算当前等级升级阈值
     * @return 阈值(经验值)
     */
    private int computeThreshold() {
        // Levels 0 to 8 grow quadratically: level 0 needs 500, level 1 needs 700 and level 8 needs
        // 4900. Level 9 and above need 6000.
        if (this.level < 9) {
            return 500 + this.level * 50 * (this.level + 3);
        }
        return 6000;
    }

    /**
     * 获取属性名称
     * @param type 属性类型
     * @return 属性名称字符串
     */
    public static String nameOf(byte type) {
        // The named cases match their array positions one to one.
        switch (type) {
            case TYPE_ATK: return NAMES[0];
            case TYPE_CRIT: return NAMES[1];
            case TYPE_CRIT_MULT: return NAMES[2];
            case TYPE_SKILL: return NAMES[3];
            case TYPE_DEF: return NAMES[4];
            case TYPE_LIFE: return NAMES[5];
            case TYPE_MAGIC: return NAMES[6];
            case TYPE_HP_REGEN: return NAMES[7];
            // The default covers TYPE_MP_REGEN, mapped to entry 8. Any type below 0 or above 8
            // indexes outside the array and throws ArrayIndexOutOfBoundsException.
            default: return NAMES[type];
        }
    }

    // ==================== 属性类型常量 ====================

    /** 攻击力 */
    public static final byte TYPE_ATK = 0;
    /** 暴击率 */
    public static final byte TYPE_CRIT = 1;
    /** 暴击倍率 */
    public static final byte TYPE_CRIT_MULT = 2;
    /** 技能 */
    public static final byte TYPE_SKILL = 3;
    /** 防御 */
    public static final byte TYPE_DEF = 4;
    /** 生命 */
    public static final byte TYPE_LIFE = 5;
    /** 法力 */
    public static final byte TYPE_MAGIC = 6;
    /** 生命恢复 */
    public static final byte TYPE_HP_REGEN = 7;
    /** 法力恢复 */
    public static final byte TYPE_MP_REGEN = 8;
}

/*
 * Models a box that advances through animation sequences as it is opened and pays out loot the
 * first time its last sequence is reached. Each frame, advanceFrame counts the cooldown down and
 * loops the frame, and render draws the current sequence at the box's world position. open tries
 * to advance the box. setAnimation must run before any call that reads the animation, and
 * buildHitBox must have run before the payout, which places effects at the hit box centre.
 */
import javax.microedition.lcdui.Graphics;

public final class TreasureBox {
	/**
	 * Decides how open advances: kind 0 jumps to sequence 1, while kinds 1 and 2 need a specific
	 * weapon to leave sequence 0.
	 */
	private int kind;
	public int boxId;
	/** 槽位 */
	public int slot;
	/** X坐标 */
	public int worldX;
	/** Y坐标 */
	public int worldY;
	/** 动画序号 */
	private int animIndex;
	/** 帧序号 */
	private int frame;
	/** 冷却计数器 */
	private int cooldown;
	/** 宝箱动画数据 */
	private AniData anim;
	private Bounds hitBox;
	boolean enabled;
	public boolean opened;
	public static int counter;
	public static String[] labels;

	/**
	 * 构造宝箱
	 * @param kind 宝箱类型
	 * @param slot 槽位
	 */
	public TreasureBox(int kind, int slot) {
		this.kind = kind;
		this.slot = slot;
		this.enabled = true;
		switch (kind) {
		case 0: {
			animIndex = 0;
			break;
		}
		case 1: {
			animIndex = 0;
			break;
		}
		case 2: {
			animIndex = 0;
			break;
		}
		}
		frame = 0;
		opened = false;
	}

	/**
	 * 设置动画数据
	 * @param aniData 宝箱动画数据
	 */
	public final void setAnimation(AniData aniData) {
		this.anim = aniData;
	}

	/**
	 * 计算宝箱当前帧的碰撞框
	 * @return 碰撞框
	 */
	public final Bounds buildHitBox() {
		this.hitBox = AniData.getBoxRect(this.anim, this.animIndex, this.frame, false);
		this.hitBox.translate(worldX, worldY);
		return this.hitBox;
	}

	/**
	 * 开启冷却计时，固定为5帧
	 */
	public final void startCooldown(int n) {
		// Blocks open until advanceFrame has run 5 times.
		cooldown = 5;
	}

	/**
	 * 判断是否可以开启
	 * @return 是否可以开启
	 */
	public final boolean isReady() {
		return this.cooldown == 0;
	}

	/**
	 * 打开宝箱
	 * @param weapon 武器
	 */
	public final void open(int weapon) {
		if (this.cooldown > 0) {
			return;
		}
		switch (this.kind) {
		case 0: {
			this.animIndex = 1;
			break;
		}
		case 1: {
			// Sequence 0 advances only for weapon 0; later sequences advance with any weapon, one
			// step per accepted call.
			if (this.animIndex == 0 && weapon != 0) {
				return;
			}
			if (this.animIndex < AniData.getSequenceCount(this.anim) - 1) {
				++this.animIndex;
				break;
			}
			break;
		}
		case 2: {
			if (this.animIndex == 0 && weapon != 3) {
				return;
			}
			if (this.animIndex < AniData.getSequenceCount(this.anim) - 1) {
				++this.animIndex;
				break;
			}
			break;
		}
		}
		// Nothing beyond the animation step happens until the last sequence is shown; the opened
		// flag then limits the payout to one run.
		if (this.animIndex != AniData.getSequenceCount(this.anim) - 1) {
			return;
		}
		if (!this.opened) {
			this.opened = true;
			// Appends this box's id to the shared box log.
			GameWorld.boxLog = new StringBuffer(String.valueOf(GameWorld.boxLog)).append("@box").append(this.boxId).append("&").toString();
			// Loot type is 0 to 2 and count is 1 to 3; each effect starts 5 frames after the
			// previous one.
			final byte lootType = (byte)GraphicsUtil.randomBelow(3);
			final byte lootCount = (byte)(GraphicsUtil.randomBelow(3) + 1);
			GameWorld.hero.absorbSouls(lootType, lootCount);
			for (byte i = 0; i < lootCount; ++i) {
				final Effect effect = EffectFactory.getInstance().createEffect(2, lootType);
				effect.play(this.hitBox.getCenterX(),
						this.hitBox.getCenterY(), false,false);
				effect.setDelay(i * 5);
			}
			boolean allBoxesOpened = false;
			// The stage's opened count grows only while below the stage total. The all-opened
			// reward therefore fires once, on the box whose count reaches the total.
			if (GameWorld.boxCounts[GameWorld.stage - 1][0] < GameWorld.boxTotals[GameWorld.stage - 1][0]) {
				GameWorld.boxCounts[GameWorld.stage - 1][0]++;
				if (GameWorld.boxCounts[GameWorld.stage - 1][0] == GameWorld.boxTotals[GameWorld.stage - 1][0]) {
					allBoxesOpened = true;
				}
			}
			if (Screen.debugMode) {
				for (byte i = 0; i < GameWorld.boxCounts.length; ++i) {
					GraphicsUtil.debugLog("开启宝箱记录数量",
							new StringBuffer("GameCanvas.openBoxRecord[").append(i).append("][0]    =====  ")
									.append(GameWorld.boxCounts[i][0]).toString());
				}
			}
			if (allBoxesOpened) {
				for (byte i = 0; i < 4; ++i) {
					final Effect effect = EffectFactory.getInstance().createEffect(100, -1);
					effect.play(this.hitBox.getCenterX(),
							this.hitBox.getCenterY(), false,false);
					effect.setDelay(i * 15);
				}
				GameWorld.hero.addBonus(4);
				// The current state is stored as the previous one before the notice is shown.
				GameWorld.previousState = GameWorld.state;
				GameWorld.showNotice("恭喜你已经开启本关所有的宝箱，额外获得3颗魔晶石。");
			}
			else {
				EffectFactory.getInstance().createEffect(100, -1).play(this.hitBox.getCenterX(),
						this.hitBox.getCenterY(), false,false);
				GameWorld.hero.addBonus(1);
			}
			SaveManager.getInstance();
			// Box progress is saved after every payout.
			SaveManager.saveBoxData();
		}
	}

	/**
	 * 推进帧
	 */
	public final void advanceFrame() {
		if (this.cooldown > 0) {
			--this.cooldown;
		}
		// The frame loops within the current sequence; after a sequence change, a frame past the
		// new end wraps to 0 on the next call.
		if (this.frame < AniData.getFrameCount(this.anim, this.animIndex) - 1) {
			++this.frame;
		}
		else {
			this.frame = 0;
		}
	}

	/**
	 * 渲染
	 * @param g 图形上下文
	 */
	public final void render(Graphics g) {
		AniData.draw(g, this.anim,this.worldX - GameWorld.cameraX, this.worldY - GameWorld.cameraY,this.animIndex, this.frame, false);

	}
}

/*
 * Drives a sprite owned by a Ghost through strikes, a return home, and a sideways launch;
 * updateHand advances it once per frame and paint draws it. A strike set by setTargetFull first
 * homes in on the target point with steps that shrink as it nears. It then eases toward the end
 * point along a sine curve, plays the impact effect and shakes the screen. After a 26-update pause
 * it calls returnHome, which climbs to 30 pixels above home before settling. launch instead slides
 * the sprite to a screen edge and a landing height, then lets it drift sideways. Both animation
 * files sit in static fields, so every instance shares one loaded copy.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Enemy {
	/** 动画类型 */
	private byte aniKind;
	/** 初始X坐标 */
	public int homeX;
	/** 初始Y坐标 */
	public int homeY;
	/** 特效播放序号 */
	private int effectFrame;
	/**
	 * Rebuilt by getFrameBounds on each call; holds the drawing rectangle of the last queried
	 * frame in world coordinates.
	 */
	private Bounds frameRect;
	/**
	 * Collision rectangle from the last getBounds call, in world coordinates.
	 */
	private Bounds boxRect;
	/** 身体动画数据 */
	private static AniData bodyAnim;
	/** 特效动画数据 */
	private static AniData effectAnim;
	/**
	 * Supplies the attackPower dealt to the hero when this sprite hits it.
	 */
	private Ghost owner;
	/** 目标X坐标 */
	private int targetX;
	/** 目标Y坐标 */
	private int targetY;
	/** 结束X坐标 */
	private int endX;
	/** 结束Y坐标 */
	private int endY;
	/** 帧计数器 */
	private int frameCounter;
	/** 速度 */
	private int speed;
	/** 是否激活 */
	private boolean striking;
	/** 是否到达 */
	private boolean arrived;
	/** 是否返回 */
	private boolean returning;
	/** 是否到达目标 */
	private boolean reachedTarget;
	/** 是否完成 */
	public boolean done;
	/** 是否归位 */
	private boolean returnsHome;
	/** 特效播放状态 */
	private boolean effectShown;
	/** 特效X坐标 */
	private short effectX;
	/** 特效Y坐标 */
	private short effectY;
	/** 左边界 */
	private int leftX;
	/** 右边界 */
	private int rightX;
	/** 着陆Y坐标 */
	private int landY;
	/** 朝向标记 */
	private boolean facingRight;
	/** 发射标记 */
	private boolean launched;
	/** 漂移标记 */
	public boolean drifting;

	/**
	 * 构造动画精灵类
	 * @param owner 所属对象
	 * @param aniKind 动画类型
	 * @param type 动画编号
	 * @param initX 初始X坐标
	 * @param initY 初始Y坐标
	 * @param facingRight 朝向
	 */
	public AnimatedSprite(Ghost owner, byte aniKind, byte type, int initX, int initY, boolean facingRight) {
		// frameCounter serves as a sine angle during the eased leg of a strike and as a pause
		// counter after impact, so it starts at 0.
		this.frameCounter = 0;
		this.owner = owner;
		this.aniKind = aniKind;
		super.facingLeft = facingRight;
		super.active = true;
		super.state = 1;
		super.frame = 0;
		super.posX = initX;
		super.posY = initY;
		// The starting position becomes home, the point the return trip brings the sprite back to.
		this.homeX = super.posX;
		this.homeY = super.posY;
		//加载身体动画数据文件
		if (AnimatedSprite.bodyAnim == null) {
			AnimatedSprite.bodyAnim = new AniData(labels[10]);
		}
		//加载动画数据文件
		if (AnimatedSprite.effectAnim == null) {
			AnimatedSprite.effectAnim = new AniData("/douqi.ani");
		}
	}

	/**
	 * 设置位置
	 * @param x X坐标
	 * @param y Y坐标
	 */
	public final void setPosition(int x, int y) {
		super.posX = x;
		super.posY = y;
	}

	/**
	 * 获取当前精灵的绘制矩形，已平移到精灵所在位置
	 * @return 表示精灵绘制区域的Bounds对象
	 */
	public final Bounds getFrameBounds() {
		// Rebuilt on every call from the current state, frame and facing, then shifted from
		// sprite-local to world coordinates.
		this.frameRect = AniData.getFrameRect(AnimatedSprite.bodyAnim, super.state, super.frame, super.facingLeft);
		this.frameRect.translate(super.posX, super.posY);
		return this.frameRect;
	}

	/**
	 * 获取当前精灵的碰撞框，已平移到精灵所在位置
	 * @return 表示精灵碰撞区域的Bounds对象
	 */
	public final Bounds getBounds() {
		// Same as getFrameBounds, but uses the frame's collision box.
		this.boxRect = AniData.getBoxRect(AnimatedSprite.bodyAnim, super.state, super.frame, super.facingLeft);
		this.boxRect.translate(super.posX, super.posY);
		return this.boxRect;
	}

	/**
	 * 使动画精灵开始执行特定的攻击动作
	 * @param targetX 目标X坐标
	 * @param targetY 目标Y坐标
	 * @param endY 结束Y坐标
	 */
	public final void setTargetFull(int targetX, int targetY, int endY) {
		//将这些值存储到相应的成员变量中
		this.targetX = targetX;
		this.targetY = targetY;
		// endX equals targetX, so the eased leg after arrival is a straight vertical move from
		// targetY to endY.
		this.endX = targetX;
		this.endY = endY;
		//设置为true，表示精灵正在执行攻击动作
		this.striking = true;
		//表示精灵在攻击后应返回其初始位置
		this.returnsHome = true;
		//精灵尚未到达攻击的最终位置,为false，表示精灵尚未到达攻击的最终位置
		this.arrived = false;
	}

	/**
	 * 设置动画精灵的完整目标位置参数
	 * @param targetX 目标X坐标
	 * @param targetY 目标Y坐标
	 * @param endX 结束X坐标
	 * @param endY 结束Y坐标
	 */
	public final void setTargetFull(int targetX, int targetY, int endX, int endY) {
		this.targetX = targetX;
		this.targetY = targetY;
		this.endX = endX;
		this.endY = endY;
		this.striking = true;
		// false sends the arrival phase into the branch that eases both axes to (endX, endY)
		// instead of the vertical-only drop.
		this.returnsHome = false;
		this.arrived = false;
	}

	/**
	 * 每帧更新动画精灵的移动、特效和碰撞
	 */
	public final void updateHand() {
		if (!super.active) {
			return;
		}
		if (this.striking) {
			int strikeStep = 0;
			if (!this.arrived) {
				if (super.posX != this.targetX) {
					// Step size shrinks as the target nears: over 30 pixels away moves 20, over 15
					// moves 15, over 4 moves 4, otherwise 1, and any overshoot is clamped to the
					// target. From 0 toward 37, X runs 20, 35, 36, 37.
					strikeStep = ((Math.abs(this.targetX - super.posX) > 30) ? 20 : ((Math.abs(this.targetX - super.posX) > 15) ? 15 : ((Math.abs(this.targetX - super.posX) > 4) ? 4 : 1)));
					if (this.targetX - super.posX > 0) {
						super.posX += strikeStep;
						if (super.posX >= this.targetX) {
							super.posX = this.targetX;
						}
					}
					else {
						super.posX -= strikeStep;
						if (super.posX <= this.targetX) {
							super.posX = this.targetX;
						}
					}
				}
				if (super.posY != this.targetY) {
					// Y uses the same stepping rule in the same update, so a diagonal approach
					// moves both axes at once.
					strikeStep = ((Math.abs(this.targetY - super.posY) > 30) ? 20 : ((Math.abs(this.targetY - super.posY) > 15) ? 15 : ((Math.abs(this.targetY - super.posY) > 4) ? 4 : 1)));
					if (this.targetY - super.posY > 0) {
						super.posY += strikeStep;
						if (super.posY >= this.targetY) {
							super.posY = this.targetY;
						}
					}
					else {
						super.posY -= strikeStep;
						if (super.posY <= this.targetY) {
							super.posY = this.targetY;
						}
					}
				}
				// Arrival is flagged only once both axes match exactly; frameCounter is zeroed so
				// the eased leg starts from angle 0.
				if (super.posX == this.targetX && super.posY == this.targetY) {
					this.arrived = true;
					this.frameCounter = 0;
				}
			}
			if (this.arrived) {
				// With returnsHome set, only Y is eased, from targetY toward endY.
				if (this.returnsHome) {
					if (super.posY != this.endY) {
						// setTargetFull does not reset speed. From rest it ramps 5, 10, 15, 20 and
						// stays at 20 until impact sets it back to 0. That makes frameCounter run
						// 5, 15, 30, 50, 70, 90.
						this.speed += 5;
						if (this.speed > 20) {
							this.speed = 20;
						}
						if (this.frameCounter < 90) {
							this.frameCounter += this.speed;
						}
						else {
							this.frameCounter = 90;
						}
						// Position is targetY plus the full distance times the sine of
						// frameCounter, divided by 256 through the shift; frameCounter stops at 90
						// degrees, where the sine peaks. The clamp below only stops posY from
						// passing endY toward larger values.
						super.posY = this.targetY + ((this.endY - this.targetY) * GraphicsUtil.sinDegrees(this.frameCounter) >> 8);
						if (super.posY > this.endY) {
							super.posY = this.endY;
						}
						// On impact the effect plays at (endX, endY) and the screen shakes. The
						// counters reset so the pause count starts at 0.
						if (super.posY == this.endY) {
							this.speed = 0;
							this.frameCounter = 0;
							this.playImpact();
							Fighter.requestShake(2, 10);
						}
					}
					else {
						// Once on endY the sprite waits 26 updates, then ends the strike and
						// starts the trip home.
						++this.frameCounter;
						if (this.frameCounter >= 26) {
							this.arrived = false;
							this.striking = false;
							this.frameCounter = 0;
							this.returnHome();
						}
					}
				}
				else if (super.posX == this.endX && super.posY == this.endY) {
					++this.frameCounter;
					if (this.frameCounter >= 26) {
						this.arrived = false;
						this.striking = false;
						this.frameCounter = 0;
						this.returnHome();
					}
				}
				else {
					this.speed += 5;
					if (this.speed > 20) {
						this.speed = 20;
					}
					if (this.frameCounter < 90) {
						this.frameCounter += this.speed;
					}
					else {
						this.frameCounter = 90;
					}
					if (super.posX != this.endX) {
						// Both axes share one angle, so the path runs along the line from target
						// to end; an axis already on its end value is not recomputed.
						super.posX = this.targetX + ((this.endX - this.targetX) * GraphicsUtil.sinDegrees(this.frameCounter) >> 8);
					}
					if (super.posY != this.endY) {
						super.posY = this.targetY + ((this.endY - this.targetY) * GraphicsUtil.sinDegrees(this.frameCounter) >> 8);
					}
					if (super.posX == this.endX && super.posY == this.endY) {
						this.speed = 0;
						this.frameCounter = 0;
						this.playImpact();
						Fighter.requestShake(2, 10);
					}
				}
			}
		}
		int step = 0;
		if (this.returning) {
			step = 0;
			// First leg of the return heads for the point 30 pixels above home. It steps 15 when
			// more than 30 away, 5 when more than 10 away, else 1.
			if (!this.reachedTarget) {
				if (super.posX != this.homeX) {
					step = ((Math.abs(this.homeX - super.posX) > 30) ? 15 : ((Math.abs(this.homeX - super.posX) > 10) ? 5 : 1));
					if (this.homeX - super.posX > 0) {
						super.posX += step;
						if (super.posX >= this.homeX) {
							super.posX = this.homeX;
						}
					}
					else {
						super.posX -= step;
						if (super.posX <= this.homeX) {
							super.posX = this.homeX;
						}
					}
				}
				if (super.posY != this.homeY - 30) {
					step = ((Math.abs(this.homeY - 30 - super.posY) > 30) ? 15 : ((Math.abs(this.homeY - 30 - super.posY) > 10) ? 5 : 1));
					if (this.homeY - 30 - super.posY > 0) {
						super.posY += step;
						if (super.posY >= this.homeY - 30) {
							super.posY = this.homeY - 30;
						}
					}
					else {
						super.posY -= step;
						if (super.posY <= this.homeY - 30) {
							super.posY = this.homeY - 30;
						}
					}
				}
				if (super.posX == this.homeX && super.posY == this.homeY - 30) {
					this.reachedTarget = true;
				}
			}
			else if (this.returnsHome) {
				// Second leg after a vertical strike: X is already home, so the sprite moves 30
				// per update onto homeY and is clamped there. Landing ends the return, sets done
				// and gives a smaller shake.
				if (super.posY != this.homeY) {
					if (this.homeY - super.posY > 0) {
						super.posY += 30;
						if (super.posY >= this.homeY) {
							super.posY = this.homeY;
						}
					}
					else {
						super.posY -= 30;
						if (super.posY <= this.homeY) {
							super.posY = this.homeY;
						}
					}
					if (super.posY == this.homeY) {
						this.reachedTarget = false;
						this.returning = false;
						this.done = true;
						Fighter.requestShake(2, 5);
					}
				}
			}
			else {
				// Second leg otherwise: both axes move 30 per update and clamp onto home.
				if (super.posX != this.homeX) {
					if (this.homeX - super.posX > 0) {
						super.posX += 30;
						if (super.posX >= this.homeX) {
							super.posX = this.homeX;
						}
					}
					else {
						super.posX -= 30;
						if (super.posX <= this.homeX) {
							super.posX = this.homeX;
						}
					}
				}
				if (super.posY != this.homeY) {
					if (this.homeY - super.posY > 0) {
						super.posY += 30;
						if (super.posY >= this.homeY) {
							super.posY = this.homeY;
						}
					}
					else {
						super.posY -= 30;
						if (super.posY <= this.homeY) {
							super.posY = this.homeY;
						}
					}
				}
				// This class only ever sets done to true; nothing here clears it.
				if (super.posX == this.homeX && super.posY == this.homeY) {
					this.reachedTarget = false;
					this.returning = false;
					this.done = true;
					Fighter.requestShake(2, 5);
				}
			}
		}
		if (this.launched) {
			step = 0;
			// facingRight selects which goal launch stored: leftX when true, rightX when false.
			// Only the matching field was set.
			if (this.facingRight) {
				if (super.posX != this.leftX) {
					// Horizontal step is 20 while more than 100 pixels away and 25 when closer,
					// clamped at the goal.
					step = ((Math.abs(this.leftX - super.posX) > 100) ? 20 : 25);
					if (this.leftX - super.posX > 0) {
						super.posX += step;
						if (super.posX >= this.leftX) {
							super.posX = this.leftX;
						}
					}
					else {
						super.posX -= step;
						if (super.posX <= this.leftX) {
							super.posX = this.leftX;
						}
					}
				}
			}
			else if (super.posX != this.rightX) {
				step = ((Math.abs(this.rightX - super.posX) > 100) ? 20 : 25);
				if (this.rightX - super.posX > 0) {
					super.posX += step;
					if (super.posX >= this.rightX) {
						super.posX = this.rightX;
					}
				}
				else {
					super.posX -= step;
					if (super.posX <= this.rightX) {
						super.posX = this.rightX;
					}
				}
			}
			if (super.posY != this.landY) {
				// Vertical step toward landY is 20 when over 30 away, 8 when over 10, else 6,
				// clamped on landY.
				step = ((Math.abs(this.landY - super.posY) > 30) ? 20 : ((Math.abs(this.landY - super.posY) > 10) ? 8 : 6));
				GraphicsUtil.debugLog("speed", new StringBuffer().append(step).toString());
				if (this.landY - super.posY > 0) {
					super.posY += step;
					if (super.posY >= this.landY) {
						super.posY = this.landY;
					}
				}
				else {
					super.posY -= step;
					if (super.posY <= this.landY) {
						super.posY = this.landY;
					}
				}
			}
			// Reaching both the edge goal and landY switches the sprite from launched to drifting.
			if (this.facingRight) {
				if (super.posX == this.leftX && super.posY == this.landY) {
					this.launched = false;
					this.drifting = true;
				}
			}
			else if (super.posX == this.rightX && super.posY == this.landY) {
				this.launched = false;
				this.drifting = true;
			}
		}
		// Drifting has no end condition here: the sprite keeps moving 10 per update, right when
		// facingRight is set and left otherwise.
		if (this.drifting) {
			if (this.facingRight) {
				super.posX += 10;
			}
			else {
				super.posX -= 10;
			}
		}
		if (this.effectShown) {
			// The impact effect plays sequence 0 once, then hides itself and rewinds.
			if (this.effectFrame < AniData.getFrameCount(AnimatedSprite.effectAnim, 0) - 1) {
				++this.effectFrame;
			}
			else {
				this.effectFrame = 0;
				this.effectShown = false;
			}
		}
		// The body animation loops within the current state's sequence.
		if (super.frame < AniData.getFrameCount(AnimatedSprite.bodyAnim, super.state) - 1) {
			++super.frame;
		}
		else {
			super.frame = 0;
		}
		// A hit lands only when all of these hold: the hero is idle, the drawing rectangle
		// overlaps the hero's body, and the sprite has arrived with Y not yet on endY or is
		// drifting. Drifting passes 1 instead of 5 as the second stun argument.
		if (GameWorld.hero.isIdle() && GraphicsUtil.rectsOverlap(this.getFrameBounds(), GameWorld.hero.getBodyRect()) && ((this.arrived && this.posY != this.endY) || this.drifting)) {
			if (this.drifting) {
				GameWorld.hero.enterStunned(15, 1, 0);
			}
			else {
				GameWorld.hero.enterStunned(15, 5, 0);
			}
			GameWorld.hero.takeDamage(this.owner.attackPower);
		}
	}

	/**
	 * 在结束位置开始播放特效
	 */
	void playImpact() {
		this.effectShown = true;
		this.effectFrame = 0;
		// endX and endY are narrowed to short for the effect position.
		this.effectX = (short)this.endX;
		this.effectY = (short)this.endY;
	}

	/**
	 * 开始返回初始位置
	 */
	public final void returnHome() {
		this.returning = true;
		// Clearing reachedTarget makes the return begin with the leg to the point above home.
		this.reachedTarget = false;
	}

	/**
	 * 发射方法
	 * @param facingRight 朝向
	 * @param landY 着陆Y坐标
	 */
	public final void launch(boolean facingRight, int landY) {
		this.facingRight = facingRight;
		if (this.facingRight) {
			// The goal is fixed from the camera at launch time: the left screen edge when
			// facingRight, otherwise the right edge (cameraX plus screen width).
			this.leftX = GameWorld.cameraX;
		}
		else {
			this.rightX = GameWorld.cameraX + Screen.width;
		}
		this.landY = landY;
		this.launched = true;
	}

	/**
	 * 绘制
	 * @param g 图形上下文
	 */
	public final void paint(Graphics g) {
		if (!super.active) {
			return;
		}
		// World coordinates become screen coordinates by subtracting the camera position.
		AniData.draw(g,AnimatedSprite.bodyAnim, super.posX - GameWorld.cameraX, super.posY - GameWorld.cameraY, super.state, super.frame,super.facingLeft);
		if (this.effectShown) {
			// The effect is drawn at the stored impact point, not at the sprite, and is never
			// mirrored.
			AniData.draw(g,AnimatedSprite.effectAnim, this.effectX - GameWorld.cameraX, this.effectY - GameWorld.cameraY, 0,this.effectFrame, false);
		}
	}
}

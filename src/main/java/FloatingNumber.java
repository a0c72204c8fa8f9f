/*
 * Shows a short-lived number or icon popup at a world position, drawn relative to the camera;
 * update runs once per frame and render draws the current look until alive goes false. Kind 0
 * rises with growing speed and vanishes on reaching its limit. Kind 1 grows through three digit
 * sizes, holds, and shrinks away. Kinds 2 and 3 rise, then hold for 10 updates at the top.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 浮动数字类
 */
public final class FloatingNumber {
	/**
	 * 种类，0、1、2绘制数字，3绘制图片
	 */
	private byte kind;
	/**
	 * 是否显示
	 */
	public boolean alive;
	/**
	 * X坐标
	 */
	private int x;
	/**
	 * Y坐标
	 */
	private int y;
	/**
	 * 上升高度上限
	 */
	private int maxRise;
	/**
	 * 上升高度
	 */
	private int riseOffset;
	/**
	 * 速度
	 */
	private int speed;
	/**
	 * 帧序号
	 */
	private byte frame;
	/**
	 * 计时器
	 */
	private int tick;
	/**
	 * 上升标志
	 */
	private boolean rising;
	/**
	 * 数字
	 */
	private Vector digits;

	/**
	 * 构造实例对象
	 * @param kind 种类
	 * @param x X坐标,中点
	 * @param y Y坐标
	 */
	public FloatingNumber(byte kind, int x, int y) {
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.alive = true;
		this.speed = 1;
		// Kind 2 rises only 10 pixels; every other kind rises 35.
		maxRise = 35;
		if (kind == 2) {
			this.maxRise = 10;
		} 
		rising= true;
		frame = 0;
		riseOffset = 0;
		tick = 0;
	}

	/**
	 * 构造实例对象
	 * @param kind 种类
	 * @param x X坐标,中点
	 * @param y Y坐标
	 * @param value 数字
	 */
	public FloatingNumber(byte kind, int x, int y, int value) {
		this(kind, x, y);
		int remaining = value;
		 // Digits are stored least significant first, so 345 becomes 5, 4, 3. A value of 0 or
		 // below leaves the list empty, so no digits are drawn. The three-argument constructor
		 // leaves digits unset; only kind 3 renders without reading it.
		 this.digits = new Vector();
		while (remaining > 0) {
			this.digits.addElement(new Integer(remaining % 10));
			remaining /= 10;
		}
	}

	/**
	 * 更新状态
	 */
	public final void update() {
		if (!this.alive) {
			return;
		}
		switch (this.kind) {
		case 1: {
			if (this.rising) {
				// frame climbs 0, 1, 2 and holds at 2 while tick counts to 5, then falls back. It
				// reaches 0 on the eighth update, which ends the popup.
				++this.frame;
				if (this.frame >= 2) {
					this.frame = 2;
					if (++this.tick >= 5) {
						this.tick = 0;
						this.rising = false;
					}
				}
				break;
			}
			--this.frame;
			if (this.frame <= 0) {
				this.frame = 0;
				this.alive = false;
				return;
			}
			break;
		}
		case 3:
		case 2: {
			// Rise speed grows by one per update, so the offset runs 1, 3, 6, 10; with a 35 limit
			// it continues 15, 21, 28 and clamps to 35 on the eighth update.
			if (this.riseOffset < this.maxRise) {
				this.riseOffset += this.speed;
				++this.speed;
				if (this.riseOffset >= this.maxRise) {
					this.riseOffset = this.maxRise;
				}
			}
			// 到达最高处后停留10帧
			if (this.riseOffset== this.maxRise && ++this.tick >= 10) {
				this.tick = 0;
				this.alive = false;
			}
			break;
		}
		case 0: {
			if (this.riseOffset < this.maxRise) {
				// Kind 0 ends as soon as the limit is reached, with no hold and no clamp.
				this.riseOffset += this.speed;
				++this.speed;
				if (this.riseOffset >= this.maxRise) {
					this.alive = false;
				}
			}
			break;
		}
		}
	}

	/**
	 * 绘制
	 * @param g 图形上下文
	 */
	public final void render(Graphics g) {
		if (!this.alive) {
			return;
		}
		GraphicsUtil.resetClip(g);
		switch (this.kind) {
		case 0: {
			// Digits are drawn most significant first, left to right, 13 pixels apart. The first
			// starts half the count, rounded down, times 13 left of x, so three digits sit at
			// x-13, x and x+13.
			for (int i = this.digits.size() - 1; i >= 0; --i) {
				final int digit = (int)this.digits.elementAt(i);
				GraphicsUtil.drawImageFrame(g, GameWorld.numberImage, this.x - this.digits.size() / 2 * 13 + (this.digits.size() - 1 - i) * 13- GameWorld.cameraX,
								this.y - this.riseOffset - GameWorld.cameraY, 13, 14, digit);
			}
			break;
		}
		// 按帧序号逐级放大
		case 1: {
			for (int i = this.digits.size() - 1; i >= 0; --i) {
				final int digit = (int)this.digits.elementAt(i); 
				// frame picks both the image and the cell size: 13x14, 17x17 or 20x20.
				switch (this.frame) {
				case 0: {
					GraphicsUtil.drawImageFrame(g, GameWorld.slotImages[this.frame], this.x - this.digits.size() / 2 * 13 + (this.digits.size() - 1 - i) * 13 - GameWorld.cameraX,
							this.y - GameWorld.cameraY, 13, 14, digit);
					break;
				}
				case 1: {
					GraphicsUtil.drawImageFrame(g, GameWorld.slotImages[this.frame], this.x - this.digits.size() / 2 * 17 + (this.digits.size() - 1 - i) * 17 - GameWorld.cameraX,
							this.y - GameWorld.cameraY, 17, 17, digit);
					break;
				}
				case 2: {
					GraphicsUtil.drawImageFrame(g, GameWorld.slotImages[this.frame], this.x - this.digits.size() / 2 * 20 + (this.digits.size() - 1 - i) * 20 - GameWorld.cameraX,
							this.y - GameWorld.cameraY, 20, 20, digit);
					break;
				}
				}
			}
			break;
		}
		case 2: {
			for (int i = this.digits.size() - 1; i >= 0; --i) {
				final int digit = (int)this.digits.elementAt(i);
				// This kind centres by the total width halved, so three digits start at x-19
				// rather than x-13.
				GraphicsUtil.drawImageFrame(g, GameWorld.damageDigits, this.x - this.digits.size() * 13 / 2 + (this.digits.size() - 1 - i) * 13 - GameWorld.cameraX,
								this.y - this.riseOffset - GameWorld.cameraY, 13, 14, digit);
			}
			break;
		}
		case 3: {
			// The icon is centred horizontally on x, with its top at the risen height.
			g.drawImage(GameWorld.levelUpIcon, this.x - GameWorld.cameraX, this.y - this.riseOffset - GameWorld.cameraY, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		}
	}
}

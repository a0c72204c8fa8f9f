import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld implements Drawable
{
	public static byte state;

	public static Fighter hero;

	private Actor[] actors2;
	private Vector activeSprites;

	public static Vector activeTriggers;
	public static byte flickerPeriod;
	public static int gridSize;
	public static int iconSize;
	public static int cameraY;
	public static int markerX;
	public static int markerY;

	private Image[] shadowFrames;

	private Image[] sceneImages;

	public boolean[] flags;

	private static Image bgImage;

	private static int frameCounter;

	public static boolean paused;

	private boolean resultPending;
	private boolean resultShown;

	public static String label = "已删除箱子";

	private boolean[] digitAnimating;
	private boolean[] digitRevealed;
	private boolean[] row1Active;

	private short[] countdownValues = new short[3];

	private byte[] animFrames;
	private byte animIndex;
	private short animTimer;
	private short row2Timer;

	private byte[] row1Values;

	private boolean[] deathDigitsShown;

	private byte[] deathDigits;

	private byte pageIndex;

	private byte bonusAwarded;

	private byte[] bonusDigits;

	public static Vector introScript;

	public static Image digitImage;
	public static Image iconImage;
	private Image[] panelImages;
	private Image digitSheet;

	private static AniData bg;

	private int bobOffset;
	private int bobTimer;

	private boolean bobDirection;
	private boolean skipDone;
	private boolean fadingOut;

	private int fadeTimer;

	private int canvasWidth;
	private boolean busy;
	private boolean gloryDone;
	private int gloryLength;

	private AniData[] gloryAnims;
	private int gloryIndex;
	private boolean ready2;

	private int eventType;
	private Vector eventQueue;
	private Vector activeList;

	private int eventIndex;
	private int actorId;

	public Controller controller;
	public int actionCode;
	public boolean cameraLocked;

	public boolean dialogVisible;

	boolean timerActive;
	long timerStart;

	private void drawIntroPanels(Graphics g)
	{
		if (!resultPending)
		{
			return;
		} else
		{
			int x = (Screen.width / bgImage.getWidth()) + 1, y = (Screen.height / bgImage.getHeight()) + 1;
			for (byte xi = 0; xi < x; xi++)
			{
				for (byte yi = 0; yi < y; yi++)
				{
					g.drawImage(bgImage, 0 + (xi * bgImage.getWidth()), 0 + (yi * bgImage.getHeight()), 20);
				}
			}

			g.drawImage(panelImages[0], Screen.width >> 1, 14, 17);

			int ypos = 14 + panelImages[0].getHeight() + 34;
			g.drawImage(panelImages[1], 20, ypos, 20);
			if (resultShown)
			{
				if (!this.digitRevealed[1])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 14, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14, 15,
							0);
				}
				GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 28, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14, 15, 10);

				if (!this.digitRevealed[2])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 42, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14, 15,
							0);
				}

				if (!this.digitRevealed[3])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 56, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14, 15,
							0);
				}
				GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 70, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14, 15, 10);

				if (!this.digitRevealed[4])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 84, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14, 15,
							0);
				}

				if (!this.digitRevealed[5])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 98, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14, 15,
							0);
				}

				// Digits are revealed one after another: each rolls through animFrames for 10 ticks first
				if (this.digitAnimating[0])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14, 15,
							animFrames[animIndex]);
					animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
					this.animTimer++;
					if (animTimer >= 10)
					{
						this.digitAnimating[0] = false;
						this.digitRevealed[1] = true;
						animTimer = 0;
					}
				} else
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14, 15,
							countdownValues[0] / 10);
					if (this.digitAnimating[1])
					{
						GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 14, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14,
								15, animFrames[animIndex]);
						animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
						this.animTimer++;
						if (animTimer >= 10)
						{
							this.digitAnimating[1] = false;
							this.digitRevealed[2] = true;
							animTimer = 0;
						}
					} else
					{
						GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 14, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14,
								15, countdownValues[0] % 10);
						if (this.digitAnimating[2])
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 42, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14,
									15, animFrames[animIndex]);
							animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
							this.animTimer++;
							if (animTimer >= 10)
							{
								this.digitAnimating[2] = false;
								this.digitRevealed[3] = true;
								animTimer = 0;
							}
						} else
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 42, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14,
									15, countdownValues[1] / 10);
							if (this.digitAnimating[3])
							{
								GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 56, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14,
										15, animFrames[animIndex]);
								animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
								this.animTimer++;
								if (animTimer >= 10)
								{
									this.digitAnimating[3] = false;
									this.digitRevealed[4] = true;
									animTimer = 0;
								}
							} else
							{
								GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 56, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2), 14,
										15, countdownValues[1] % 10);
								if (this.digitAnimating[4])
								{
									GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 84, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2),
											14, 15, animFrames[animIndex]);
									animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
									this.animTimer++;
									if (animTimer >= 10)
									{
										this.digitAnimating[4] = false;
										this.digitRevealed[5] = true;
										animTimer = 0;
									}
								} else
								{
									GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 84, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2),
											14, 15, countdownValues[2] / 10);
									if (this.digitAnimating[5])
									{
										GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 98, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2),
												14, 15, animFrames[animIndex]);
										animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
										this.animTimer++;
										if (animTimer >= 10)
										{
											this.digitAnimating[5] = false;
											animTimer = 0;
										}
									} else
									{
										GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 98, ypos + ((panelImages[1].getHeight() - digitImage.getHeight()) / 2),
												14, 15, countdownValues[2] % 10);
									}
								}
							}
						}
					}
				}
			}

			ypos = ypos + (panelImages[1].getHeight() + 12);

			g.drawImage(panelImages[2], 20, ypos, 20);
			if (resultShown)
			{
				if (!this.digitAnimating[5])
				{
					animTimer++;
					for (byte i = 0; i < row1Active.length; i++)
					{
						if (row1Active[i])
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[2].getWidth() + 10 + (i * 14),
									ypos + ((panelImages[2].getHeight() - digitImage.getHeight()) / 2), 14, 15, Screen.tick % 10);
							if (animTimer >= (5 + (i * 7)))
							{
								row1Active[i] = false;
							}
						} else
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[2].getWidth() + 10 + (i * 14),
									ypos + ((panelImages[2].getHeight() - digitImage.getHeight()) / 2), 14, 15, row1Values[i]);
						}
					}
				}
			}

			ypos = ypos + (panelImages[2].getHeight() + 12);
			g.drawImage(panelImages[3], 20, ypos, 20);
			if (resultShown && row1Active.length > 0)
			{
				if (!row1Active[row1Active.length - 1])
				{
					row2Timer++;
					for (byte i = 0; i < deathDigitsShown.length; i++)
					{
						if (deathDigitsShown[i])
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[3].getWidth() + 10 + (i * 14),
									ypos + ((panelImages[3].getHeight() - digitImage.getHeight()) / 2), 14, 15, Screen.tick % 10);
							if (row2Timer >= (5 + (i * 7)))
							{
								deathDigitsShown[i] = false;
							}
						} else
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[3].getWidth() + 10 + (i * 14),
									ypos + ((panelImages[3].getHeight() - digitImage.getHeight()) / 2), 14, 15, deathDigits[i]);
						}
					}
				}
			}

			ypos = ypos + (panelImages[3].getHeight() + 19);
			g.drawImage(panelImages[4], 29, ypos, 20);
			int ypos2 = ypos + panelImages[4].getHeight();
			g.drawImage(panelImages[6], 29, ypos2 + 66, 20);

			if (deathDigitsShown.length > 0)
			{
				if (!deathDigitsShown[deathDigitsShown.length - 1])
				{
					GraphicsUtil.drawImageFrame(g, panelImages[5], 149, ypos2 + 10, 37, 53, pageIndex);
					ypos = ypos2 + 66;
					AniData.draw(g, bg, 29 + panelImages[6].getWidth() + 10, ypos + panelImages[6].getHeight(), 0, ((Screen.tick / 2) % AniData.getFrameCount(bg, 0)), false);
					GraphicsUtil.drawImageFrame(g, digitSheet, 29 + panelImages[6].getWidth() + 10 + 16,
							ypos + panelImages[6].getHeight() - digitSheet.getHeight(), 14, 15, 11);
					for (byte i = 0; i < bonusDigits.length; i++)
					{
						GraphicsUtil.drawImageFrame(g, digitSheet, 29 + panelImages[6].getWidth() + 10 + 16 + 14 + (i * 14),
								ypos + panelImages[6].getHeight() - digitSheet.getHeight(), 14, 15, bonusDigits[i]);
					}
					if (bonusAwarded > 0)
					{
						g.drawImage(iconImage, 29 + panelImages[6].getWidth() + 5, ypos + panelImages[6].getHeight() + 5, 20);
						GraphicsUtil.drawImageFrame(g, digitSheet, 29 + panelImages[6].getWidth() + 10 + 16, ypos + panelImages[6].getHeight() + 5, 14, 15, 11);
						GraphicsUtil.drawImageFrame(g, digitSheet, 29 + panelImages[6].getWidth() + 10 + 16 + 14, ypos + panelImages[6].getHeight() + 5, 14, 15,
								bonusAwarded);
					}
					Screen.keyFlag = false;
					return;
				}
			}
		}
	}

	private void drawLayers(Graphics g)
	{
		if (activeSprites == null)
		{
			return;
		} else
		{
			for (int i = 0; i < activeSprites.size(); i++)
			{
				Ghost sp = (Ghost) activeSprites.elementAt(i);
				sp.paint(g);
			}
		}
	}

	private int textY;

	private String[] textLines2;

	private int stage;
	private int fadeIndex;
	private int floatX;

	private int floatY;

	private int bgFrame;

	private int tickCount;

	private boolean cloudMode;

	private void initIntro()
	{
		this.textY = Screen.height;
		hero.posX = Screen.width >> 1;
		hero.posY = Screen.height - 93;
		hero.action = 28;
		hero.frame = 0;
		textLines2 = GraphicsUtil.wrapText(
				"唐代进士钟馗才华出众，入京赶考，被各个考官喻为“奇才”，但是奸相卢杞却为私欲终使钟馗状元落选，钟馗抗辩无果，激愤难当，怒撞殿柱而亡。", Screen.font,
				Screen.width - (Screen.margin << 1));
		Image shadersImg = GraphicsUtil.loadImage("/ui/shadow_w.png");
		shadowFrames = new Image[8];
		for (int i = 0; i < shadowFrames.length; i++)
		{
			shadowFrames[i] = Image.createImage(shadersImg, i * 32, 0, 32, 32, 0);
		}
		sceneImages = new Image[5];
		for (int i = 0; i < sceneImages.length; i++)
		{
			sceneImages[i] = GraphicsUtil.loadImage("/map/6/scene" + (i + 1) + ".png");
		}
		gloryAnims = new AniData[3];
		for (int i = 0; i < gloryAnims.length; i++)
		{
			gloryAnims[i] = new AniData("/main/glory" + i + ".ani");
		}
		floatX = Screen.width / 2 - 40;
		cloudMode = true;
		actors2 = new Actor[0];
		canvasWidth = Screen.width;
	}

	private void releaseIntro()
	{
		textLines2 = null;
		shadowFrames = null;
		sceneImages = null;
		gloryAnims = null;
	}

	private void drawIntroScene(Graphics g)
	{
		if (stage == 0)
		{
			GraphicsUtil.fillScreen(g, 0);
			g.setColor(0xffffff);
			g.setClip(0, Screen.lineHeight,
					Screen.width, Screen.height - (Screen.lineHeight << 1));
			for (int i = 0; i < textLines2.length; i++)
			{
				g.drawString(
						textLines2[i],
						Screen.margin,
						textY + i * Screen.lineHeight,
						0);
			}
			GraphicsUtil.resetClip(g);
			g.drawString("跳过", Screen.width - (Screen.margin << 1), Screen.height - Screen.lineHeight,
					0);
			textY -= 2;
			if (textY < (Screen.height - textLines2.length * Screen.lineHeight) / 2)
			{
				textY = (Screen.height - textLines2.length * Screen.lineHeight) / 2;
			}
			if (!fadingOut)
			{
				if (textY + textLines2.length * Screen.lineHeight < 0
						|| Screen.checkKey(64, false, false))
				{
					fadingOut = true;
					fadeTimer = 4;
					Screen.tick = 0;
				}
			}
			if (fadingOut)
			{
				if ((fadeTimer & 1) != 0)
				{
					g.setColor(0);
				} else
				{
					g.setColor(0xffffff);
				}
				g.fillRect(0, 0, Screen.width, Screen.height);
				fadeTimer--;
				if (fadeTimer < 0)
				{
					fadeIndex = 3;
					stage++;
					fadeTimer = 0;
					fadingOut = false;
					tickCount = 0;
					StageParser stageDef = StageParser
							.getInstance();
					String script;
					if ((script = GraphicsUtil
							.readResource("/intro")) == null
							|| script.equals(""))
					{
						System.gc();
						return;
					}
					stageDef.parseStage(script);
					System.gc();
				}
			}
		} else
		{
			int x, y;
			GraphicsUtil.fillScreen(g, 0xffef00);
			int width = sceneImages[0].getWidth();
			x = Screen.width / sceneImages[0].getWidth();
			y = Screen.width % sceneImages[0].getWidth();
			if (x == 0)
			{
				x = 1;
				y = 0;
			}
			for (byte i = 0; i < x; i++)
			{
				g.drawImage(sceneImages[0], i * sceneImages[0].getWidth(), 0, 0);
			}

			GraphicsUtil.drawRegionSafe(g, sceneImages[0], 0, 0, y,
					sceneImages[0].getHeight(), 0,
					x * sceneImages[0].getWidth(), 0,
					0);
			GraphicsUtil.drawRegionSafe(g, sceneImages[2], 0, 0,
					sceneImages[2].getWidth() >> 1, sceneImages[2]
							.getHeight(), 0,
					Screen.width - (sceneImages[2].getWidth() >> 1),
					Screen.height - 73 - sceneImages[2].getHeight(),
					Graphics.TOP | Graphics.LEFT);
			GraphicsUtil.drawRegionSafe(g, sceneImages[2],
					sceneImages[2].getWidth() >> 1, 0, sceneImages[2]
							.getWidth() >> 1, sceneImages[2].getHeight(),
					0, 0, Screen.height - 60
							- sceneImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
			int xAdjust = 0;
			if (Screen.width > 240)
			{
				xAdjust = (Screen.width - 240) / 2;
			}
			g.drawImage(sceneImages[3], xAdjust - 14, Screen.height - 60
					- bobOffset, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sceneImages[4], xAdjust - 14
					+ sceneImages[3].getWidth() - 30, Screen.height - 73
					+ bobOffset, Graphics.BOTTOM | Graphics.LEFT);
			AniData.draw(g, Fighter.zhongkuiAnim, hero.posX,
					hero.posY - bobOffset, hero.action, hero.frame, hero
							.isFacingLeft());
			x = Screen.width / sceneImages[1].getWidth();
			y = Screen.width % sceneImages[1].getWidth();
			if (x == 0)
			{
				x = 1;
				y = 0;
			}
			for (byte i = 0; i < x; i++)
			{
				g.drawImage(sceneImages[1], i * sceneImages[1].getWidth(),
						Screen.height - sceneImages[1].getHeight(),
						0);
			}
			GraphicsUtil.drawRegionSafe(g, sceneImages[1], 0, 0, y,
					sceneImages[1].getHeight(), 0,
					x * sceneImages[1].getWidth(), Screen.height
							- sceneImages[1].getHeight(),
					0);
			for (int i = 0; i < actors2.length; i++)
			{
				for (int j = 0; j < 3; j++)
				{
					actors2[0].draw(g);
				}
			}
			if (busy && !gloryDone)
			{
				AniData.draw(g, gloryAnims[gloryIndex],
						hero.posX + (hero.isFacingLeft() ? -7 : 7), hero.posY
								- 25 - bobOffset, 0, gloryLength, false);
			}
			if (ready2)
			{
				AniData.draw(g, Fighter.effectAnim,
						floatX - iconSize,
						floatY - cameraY, 0, bgFrame, false);
			}
			if (fadeIndex >= 0)
			{
				GraphicsUtil.tileFill(g, shadowFrames[fadeIndex], 0, 0,
						Screen.width, Screen.height);
			}
			fadeIndex--;
			if (bobTimer > 0)
			{
				bobTimer--;
				bobOffset += bobDirection ? 1 : -1;
			} else
			{
				bobDirection = !bobDirection;
				bobTimer = 20;
			}
			if (tickCount > 20)
			{
				if ((frameCounter & 1) == 0)
				{
					if (hero.frame < AniData.getFrameCount(
							Fighter.zhongkuiAnim, hero.action) - 1)
					{
						hero.frame++;
					} else
					{
						hero.frame = 0;
						if (!skipDone)
						{
							startIntroSequence();
							skipDone = true;
						}
					}
				}
			}
			tickCount++;
			if ((Screen.tick % 10) < 7)
			{
				String s = "按0键跳过";
				g.setColor(0x000000);
				g.drawString(s, Screen.width / 2 + 1, 11, Graphics.TOP | Graphics.HCENTER);
				g.drawString(s, Screen.width / 2 - 1, 11, Graphics.TOP | Graphics.HCENTER);
				g.drawString(s, Screen.width / 2, 10, Graphics.TOP | Graphics.HCENTER);
				g.drawString(s, Screen.width / 2, 12, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xffffff);
				g.drawString(s, Screen.width / 2, 11, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private static Vector pendingRemovals = new Vector();

	// Remembers a game state so popState can return to it
	private static void pushState(int gameState)
	{
		String stateName = new StringBuffer().append(gameState)
				.toString();
		pendingRemovals.addElement(stateName);
	}

	private static void popState()
	{
		Screen.keyFlag = Screen.keyFlag ? false : Screen.keyFlag;
		int count;
		if ((count = pendingRemovals.size()) <= 0)
		{
			resetStates();
		} else
		{
			String stateStr = (String) pendingRemovals
					.elementAt(pendingRemovals.size() - 1);
			pendingRemovals.removeElementAt(pendingRemovals.size() - 1);
			state = Byte.parseByte(stateStr);
		}
		System.out.println(new StringBuffer("goBack gameState ======= ")
				.append(state).toString());
	}

	private static void resetStates()
	{
		pendingRemovals.removeAllElements();
		state = 1;
	}

	private void startFromEnemies()
	{
		if (Fighter.enemies == null)
		{
			return;
		}
		eventType = 1;
		eventQueue = Fighter.enemies;
		int count = eventQueue.size();
		int value = ((Integer) Fighter.enemies.elementAt(0)).intValue();
		actorId = value;
		eventIndex = 1;
		activeList = null;
	}

	private void startIntroSequence()
	{
		if (introScript == null)
		{
			startFromEnemies();
			return;
		}
		eventType = 3;
		eventQueue = introScript;
		int count = eventQueue.size();
		eventIndex = 0;
		activeList = nextEventBatch();
		if (activeList != null)
		{
			processEvents(activeList);
		}
	}
}

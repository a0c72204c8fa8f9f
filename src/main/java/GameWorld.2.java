import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameWorld implements Drawable {
	private static EffectFactory stage;
	public static byte state;
	public static int viewHeight, viewWidth;
	public static MapRenderer map;
	public static Fighter hero;
	private static Fighter battleTwo, battleThree;
	private Effect[] effects;
	private Enemy[] monsters;
	private static OscillatingSprite[] bullets;
	private Sprite2[] enemies;
	private Spawner[] bullets2;
	private Actor[] actors2;
	private TreasureBox[] hazards;
	private Vector activeSprites;
	private Image overlayImage;
	private Image backImage;
	private Image pendingImage;
	private static Image bannerImage;
	private static Image groundImage;
	private static Image iceImage;
	private static Image arrowImage;
	private static Image nextImage;
	private static Image digitFont;
	public static Image bgImage;
	private static Image edgeImage;
	private static Image fillImage;
	private static Image panelBack;
	private static Image panelFrame;
	private Image selectorImage;
	private Image marker;
	private static int frameCounter;
	public static String label = "已删除箱子";
	public boolean[] flags;
	public static boolean running;
	private static boolean bossActive;
	public static Vector cvTable;
	public static Vector stageRecords;
	public static Vector stageEvents;
	public static Vector messages = new Vector();
	public static int pageIndex;
	public static int subStage;
	private static String[] pendingLines;
	private String[] rowLabels2;
	private Image[] panelImages;
	private Image digitSheet;
	private static long currentAbsTime;
	public static Image hudImage;
	private short[] countdownValues = new short[3];
	private boolean[] deathDigits;
	private boolean[] row1Active;
	private boolean[] panelFlags;
	private byte[] row1Values;
	private boolean[] panelMarks;
	private byte[] panelCounts;
	private int floatX, floatY;
	private String[] tileNames;
	private Image[] tileCache;
	public int actionCode;
	public boolean cameraLocked;
	boolean dirty;
	long lastTick;

	// Loads a map file and resets all per-level state.
	private void startLevel(int level, String dir, int sx, int sy, int sf) {
		bossActive = false;
		cameraLocked = false;
		actionCode = 0;
		advanceLoad(5, false);
		setWorld(level);
		clearWorld();
		if (map == null)
			map = new MapRenderer();
		advanceLoad(1, false);
		map.releaseScenes();
		map.releaseMapData();
		map.resetState();
		System.gc();
		advanceLoad(1, false);
		map.load(dir);
		advanceLoad(1, false);
		advanceLoad(1, false);
		advanceLoad(1, false);
		actionCode = 0;
		clearCells();
		EffectFactory.getInstance().clearAll();
		int j;
		if (actors2 != null) {
			for (j = 0; j < actors2.length; j++)
				actors2[j].release();

		}
		if (activeSprites != null) {
			for (j = 0; j < activeSprites.size(); j++) {
				Ghost ghost = (Ghost) activeSprites.elementAt(j);
				AniData.clear(ghost.anim);
				ghost.anim = null;
				Ghost.effects = null;
				ghost.flameSprite = null;
				ghost.headSprite = null;
				ghost.shots = null;
				ghost.waves = null;
				ghost.spikes = null;
				ghost.leftHand = null;
				ghost.rightHand = null;
				ghost.flares = null;
			}
			activeSprites = null;
		}
		AniData.clear(AniSprite.animData);
		AniSprite.animData = null;
		advanceLoad(1, false);
		Sprite.releaseSheets();
		effects = new Effect[0];
		monsters = new Enemy[0];
		hero.mainSkills = new Sprite[0];
		hero.subSkills = new Sprite[0];
		hero.hitCooldown = 45;
		hero.canAct = true;
		bullets = new OscillatingSprite[0];
		enemies = new Sprite2[0];
		bullets2 = new Spawner[0];
		hazards = new TreasureBox[0];
		actors2 = new Actor[0];
		activeSprites = null;
		battleThree = null;
		battleTwo = null;
		System.gc();
		advanceLoad(1, false);
		Fighter res = hero;
		int k1;
		int i2;
		if (Effect.classFrames != null) {
			for (k1 = 0; k1 < Effect.classFrames.length; k1++) {
				for (i2 = 0; i2 < Effect.classFrames[k1].length; i2++) {
					AniData.clear(Effect.classFrames[k1][i2]);
					Effect.classFrames[k1][i2] = null;
				}

			}

		}
		Effect.classFrames = null;
		Effect.classFrames = new AniData[4][];
		for (k1 = 0; k1 < Effect.classFrames.length; k1++)
			Effect.classFrames[k1] = new AniData[Fighter.skillAnimIds[k1].length];

		for (k1 = 0; k1 < Effect.classFrames.length; k1++) {
			for (i2 = 0; i2 < Effect.classFrames[k1].length; i2++)
				if (k1 == 3) {
					Effect.classFrames[k1][i2] = Effect.classFrames[1][i2];
				} else {
					Effect.classFrames[k1][i2] = new AniData(new StringBuffer("/main/animation").append(Fighter.skillAnimIds[k1][i2]).append(".ani").toString());
				}

		}

		Effect.dashFrames = new AniData("/main/crashz.ani");
		if (Effect.shadowImage == null)
			Effect.shadowImage = GraphicsUtil.loadImage("/main/gsoul.png");
		if (Effect.glowImage == null)
			Effect.glowImage = GraphicsUtil.loadImage("/main/animation2.png");
		if (Effect.flashImage == null)
			Effect.flashImage = GraphicsUtil.loadImage("/main/psoul.png");
		if (Effect.frontFrames == null)
			Effect.frontFrames = new AniData("/main/animation2.ani");
		Effect.frontFrames.setImage(Effect.shadowImage);
		if (Effect.sideFrames == null)
			Effect.sideFrames = new AniData("/main/animation2.ani");
		Effect.sideFrames.setImage(Effect.glowImage);
		if (Effect.backFrames == null)
			Effect.backFrames = new AniData("/main/animation2.ani");
		Effect.backFrames.setImage(Effect.flashImage);
		advanceLoad(1, false);
		stage = EffectFactory.getInstance();
		advanceLoad(1, false);
		stage.setWorld(this);
		advanceLoad(1, false);
		loadMenu(hero);
		advanceLoad(1, false);
		Fighter.applyEquipment(map.hotspots);
		hero.setPositionAndFacing(sx, sy, sf);
		advanceLoad(1, false);
		floatX = hero.posX;
		floatY = -100 + hero.posY;
		advanceLoad(1, false);
		updateCamera();
		advanceLoad(1, false);
		StageParser stageParser = StageParser.getInstance();
		StageParser parser = stageParser;
		cvTable = null;
		stageRecords = null;
		stageEvents = null;
		Fighter.enemies = null;
		Ghost.effects = null;
		String s1 = GraphicsUtil.getParentPath(dir);
		String s2 = dir.substring(s1.length(), dir.indexOf(".map"));
		String s3 = new StringBuffer(String.valueOf(s1)).append(s2).append(".ar").toString();
		String s4 = GraphicsUtil.readResource(s3);
		if (s4 != null && !s4.equals("")) {
			parser.parseStage(s4);
			System.gc();
		} else {
			System.gc();
		}
		advanceLoad(1, false);
		advanceLoad(1, false);
		int i1 = dir.indexOf("map", 4);
		int i3 = dir.indexOf(".map", i1);
		int j3 = Integer.parseInt(dir.substring(i1 + 3, i3));
		String s5 = GraphicsUtil.getParentPath(dir);
		advanceLoad(1, false);
		s5 = dir.substring(s5.length() + 1, i3);
		if (pageIndex > Fighter.killCount || (pageIndex == Fighter.killCount && j3 >= Fighter.waveCount))
			if (Fighter.powerUp && --Fighter.enemyCount < 0) {
				Fighter.powerUp = false;
				Fighter.enemyCount = 0;
				SaveManager.getInstance();
				SaveManager.saveSendData();
			}
		subStage = j3;
		loadPhase(pageIndex, j3, new StringBuffer(String.valueOf(s1)).append("/monster.m").toString(), s1, s5);
		advanceLoad(1, false);
		panelImages = null;
		digitSheet = null;
		panelFlags = null;
		row1Values = null;
		panelMarks = null;
		panelCounts = null;
		setupLevelState();
		if (pageIndex == 7) {
			backImage = GraphicsUtil.loadImageIfNull(backImage, "/circle.png");
			pendingImage = GraphicsUtil.loadImageIfNull(pendingImage, "/rain.png");
		}
		loadOverText();
		advanceLoad(1, true);
		startIntroSequence();
		System.gc();
		state = 1;
		ScreenTransition.start(true, (byte) GraphicsUtil.randomBelow(3), 2);
		frameCounter = 0;
	}

	private static void loadConfigFiles() {
		int i = 0;
		String s = null;
		s = GraphicsUtil.readResource("/option/widgets.txt");
		if (s != null && !s.equals("")) {
			i = s.indexOf("=", s.indexOf("@count", 0));
			int j = s.indexOf("\r\n", i);
			Sprite2.counter = Integer.parseInt(s.substring(i + 1, j));
			Sprite2.labels = new String[Sprite2.counter];
			for (int k = 0; k < Sprite2.labels.length; k++) {
				i = s.indexOf("=", s.indexOf("@path", s.indexOf("@widget", j)));
				j = s.indexOf("\r\n", i);
				Sprite2.labels[k] = s.substring(i + 1, j);
			}

			System.gc();
		}
		advanceLoad(1, false);
		s = null;
		s = GraphicsUtil.readResource("/option/bonus.txt");
		if (s != null && !s.equals("")) {
			i = s.indexOf("=", s.indexOf("@count", 0));
			int l = s.indexOf("\r\n", i);
			Spawner.spawnCount = Integer.parseInt(s.substring(i + 1, l));
			Spawner.labels = new String[Spawner.spawnCount];
			for (int i1 = 0; i1 < Spawner.labels.length; i1++) {
				i = s.indexOf("=", s.indexOf("@path", s.indexOf("@bonus", l)));
				l = s.indexOf("\r\n", i);
				Spawner.labels[i1] = s.substring(i + 1, l);
			}

			System.gc();
		}
		advanceLoad(1, false);
		s = null;
		s = GraphicsUtil.readResource("/option/box.txt");
		if (s != null && !s.equals("")) {
			i = s.indexOf("=", s.indexOf("@count", 0));
			int i2 = s.indexOf("\r\n", i);
			TreasureBox.counter = Integer.parseInt(s.substring(i + 1, i2));
			TreasureBox.labels = new String[TreasureBox.counter];
			for (int j1 = 0; j1 < TreasureBox.labels.length; j1++) {
				i = s.indexOf("=", s.indexOf("@path", s.indexOf("@box", i2)));
				i2 = s.indexOf("\r\n", i);
				TreasureBox.labels[j1] = s.substring(i + 1, i2);
			}

			System.gc();
		}
		advanceLoad(1, false);
		s = null;
		s = GraphicsUtil.readResource("/option/monster.txt");
		if (s != null && !s.equals("")) {
			i = s.indexOf("=", s.indexOf("@count", 0));
			int j2 = s.indexOf("\r\n", i);
			Enemy.floorY = Integer.parseInt(s.substring(i + 1, j2));
			Enemy.labels = new String[Enemy.floorY];
			for (int k1 = 0; k1 < Enemy.floorY; k1++) {
				i = s.indexOf("=", s.indexOf("@path", s.indexOf("@ma", j2)));
				j2 = s.indexOf("\r\n", i);
				Enemy.labels[k1] = s.substring(i + 1, j2);
			}

		}
		advanceLoad(1, false);
		s = null;
		s = GraphicsUtil.readResource("/data.txt");
		if (s != null && !s.equals("")) {
			Vector vector = new Vector();
			i = s.indexOf("=", s.indexOf("@hp", 0));
			String s1 = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int k2 = s1.indexOf(",", 0); k2 != -1; k2 = s1.indexOf(",", k2 + 1)) {
				vector.addElement(s1.substring(i, k2));
				i = k2 + 1;
			}

			Enemy.hpTable = new short[vector.size()];
			for (int l1 = 0; l1 < Enemy.hpTable.length; l1++)
				Enemy.hpTable[l1] = Short.parseShort((String) vector.elementAt(l1));

			vector.removeAllElements();
			i = s.indexOf("=", s.indexOf("@attackValue", 0));
			String s2 = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int l2 = s2.indexOf(",", 0); l2 != -1; l2 = s2.indexOf(",", l2 + 1)) {
				vector.addElement(s2.substring(i, l2));
				i = l2 + 1;
			}

			Enemy.yOffsetTable = new short[vector.size()];
			for (int i3 = 0; i3 < Enemy.yOffsetTable.length; i3++)
				Enemy.yOffsetTable[i3] = Short.parseShort((String) vector.elementAt(i3));

			vector.removeAllElements();
			i = s.indexOf("=", s.indexOf("@exp", 0));
			String s3 = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int i4 = s3.indexOf(",", 0); i4 != -1; i4 = s3.indexOf(",", i4 + 1)) {
				vector.addElement(s3.substring(i, i4));
				i = i4 + 1;
			}

			Enemy.widthTable = new short[vector.size()];
			for (int j3 = 0; j3 < Enemy.widthTable.length; j3++)
				Enemy.widthTable[j3] = Short.parseShort((String) vector.elementAt(j3));

			vector.removeAllElements();
			i = s.indexOf("=", s.indexOf("@coefficient", 0));
			String s4 = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int j4 = s4.indexOf(",", 0); j4 != -1; j4 = s4.indexOf(",", j4 + 1)) {
				vector.addElement(s4.substring(i, j4));
				i = j4 + 1;
			}

			Enemy.frameMap = new byte[vector.size()];
			for (int k3 = 0; k3 < Enemy.frameMap.length; k3++)
				Enemy.frameMap[k3] = Byte.parseByte((String) vector.elementAt(k3));

			vector.removeAllElements();
			i = s.indexOf("=", s.indexOf("@qhcoefficient", 0));
			String s5 = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int k4 = s5.indexOf(",", 0); k4 != -1; k4 = s5.indexOf(",", k4 + 1)) {
				vector.addElement(s5.substring(i, k4));
				i = k4 + 1;
			}

			Enemy.sequenceMap = new byte[vector.size()];
			for (int l3 = 0; l3 < Enemy.sequenceMap.length; l3++) {
				Enemy.sequenceMap[l3] = Byte.parseByte((String) vector.elementAt(l3));
				GraphicsUtil.debugLog(new StringBuffer("qhCoefficient[").append(l3).append("]").toString(), new StringBuffer().append(Enemy.sequenceMap[l3]).toString());
			}

			System.gc();
		}
		advanceLoad(1, false);
		Sprite.loadSheetNames();
		advanceLoad(1, false);
	}

	public static Image iconImage, smallIcon, cornerImage;
	private static Image[] frameImages;
	private static Image[] flashFrames;
	public static Image[] slotImages;

	private static void loadMustImages() {
		int i = 0;
		cornerImage = GraphicsUtil.loadImage("/must/levelUp.png");
		frameImages = new Image[4];
		for (i = 0; i < frameImages.length; i++)
			frameImages[i] = GraphicsUtil.loadImage(new StringBuffer("/must/f").append(i).append(".png").toString());

		flashFrames = new Image[2];
		for (i = 0; i < flashFrames.length; i++)
			flashFrames[i] = GraphicsUtil.loadImage(new StringBuffer("/must/c_").append(i).append(".png").toString());

		slotImages = new Image[3];
		for (i = 0; i < slotImages.length; i++)
			slotImages[i] = GraphicsUtil.loadImage(new StringBuffer("/must/crit_").append(i).append(".png").toString());

		iconImage = GraphicsUtil.loadImage("/box/mojinshi.png");
		smallIcon = GraphicsUtil.loadImage("/must/self.png");
	}

	private static Image buttonLeftImage;
	private static Image buttonRightImage;
	private static Image fontImage;

	public static void loadHudImages() {
		if (arrowImage == null)
			arrowImage = GraphicsUtil.loadImage("/must/arrow.png");
		if (edgeImage == null)
			edgeImage = GraphicsUtil.loadImage("/must/cornergray.png");
		if (fillImage == null)
			fillImage = GraphicsUtil.loadImage("/must/bordergray.png");
		if (panelBack == null)
			panelBack = GraphicsUtil.loadImage("/must/cornercolor.png");
		if (panelFrame == null)
			panelFrame = GraphicsUtil.loadImage("/must/bordercolor.png");
		if (groundImage == null)
			groundImage = GraphicsUtil.loadImage("/must/SoftL.png");
		if (iceImage == null)
			iceImage = GraphicsUtil.loadImage("/must/softR.png");
		if (nextImage == null)
			nextImage = GraphicsUtil.loadImage("/must/press.png");
		if (bannerImage == null)
			bannerImage = GraphicsUtil.loadImageIfNull(bannerImage, "/must/shadow.png");
		if (bgImage == null)
			bgImage = GraphicsUtil.loadImageIfNull(bgImage, "/must/num01.png");
		if (digitFont == null)
			digitFont = GraphicsUtil.loadImage("/bigWorld/num.png");
	}

	private static void loadOverText() {
		if (pageIndex != 7) {
			pendingLines = null;
			return;
		}
		String s = GraphicsUtil.readResource("/over");
		if (s == null || s.equals(""))
			return;
		int i = s.indexOf("=", s.indexOf("@over", 0));
		s = s.substring(i + 1, s.indexOf("\r\n", i));
		pendingLines = GraphicsUtil.wrapText(s, Screen.font, Screen.width - (Screen.margin << 1));
		for (i = 0; i < pendingLines.length; i++)
			GraphicsUtil.debugLog(new StringBuffer("overTextArray[").append(i).append("]").toString(), new StringBuffer().append(pendingLines[i]).toString());

		System.gc();
	}

	private void setupLevelState() {
		GraphicsUtil.debugLog("level************************************8", new StringBuffer().append(subStage).toString());
		if (pageIndex == 1 && subStage == 8 || pageIndex == 2 && subStage == 6 || pageIndex == 3 && subStage == 8 || pageIndex == 4 && subStage == 8 || pageIndex == 5 && subStage == 9 || pageIndex == 6 && subStage == 8 || pageIndex == 7 && subStage == 16) {
			panelImages = new Image[7];
			for (byte byte0 = 0; byte0 < panelImages.length; byte0++)
				panelImages[byte0] = GraphicsUtil.loadImage(new StringBuffer("/e_").append(byte0).append(".png").toString());

			digitSheet = GraphicsUtil.loadImage("/num02.png");
			for (byte byte1 = 0; byte1 < row1Active.length; byte1++)
				if (byte1 == 0)
					row1Active[byte1] = true;
				else
					row1Active[byte1] = false;

			for (byte byte2 = 0; byte2 < countdownValues.length; byte2++)
				countdownValues[byte2] = 0;

			for (byte byte4 = 0; byte4 < deathDigits.length; byte4++)
				deathDigits[byte4] = true;

		}
		if (pageIndex == 1 && subStage == 1 || pageIndex == 2 && subStage == 1 || pageIndex == 3 && subStage == 1 || pageIndex == 4 && subStage == 1 || pageIndex == 5 && subStage == 1 || pageIndex == 6 && subStage == 1 || pageIndex == 7 && subStage == 1) {
			currentAbsTime = System.currentTimeMillis();
			hero.soulCount = 0;
			hero.totalDamage = 0;
		}
	}

	private void releaseLevelImages() {
		marker = null;
		selectorImage = null;
		tileCache = null;
		tileNames = null;
		rowLabels2 = null;
		buttonLeftImage = null;
		buttonRightImage = null;
		fontImage = null;
	}

}

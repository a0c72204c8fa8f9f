import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameWorld implements Drawable {
    public static GameWorld instance;
    private Screen screen;
    private static EffectFactory effectFactory;
    public static byte state;
    public static int cameraX;
    public static int cameraY;
    public static int baseScrollX;
    private static int mapOffsetX;
    private static int mapOffsetY;
    public static int gridSize;
    public static int viewHeight;
    public static MapRenderer currentMap;
    public static Fighter hero;
    private static Fighter clone;
    private static Fighter palace;
    private Effect[] effects;
    private Enemy[] enemies;
    private static OscillatingSprite[] bossEnemies;
    private Decoration[] decorations;
    private Spawner[] spawners;
    private Monster[] monsters;
    private TreasureBox[] treasures;
    public static byte[][] frameCounts = {{16}, {14}, {14}, {7}, {13}, {12}, {20}};
    public static byte[][] flagTable;
    private Vector activeSprites;
    private Image lifeBarImage;
    private Image weaponLogoImage;
    private Image chainAttackImage;
    private Image popupImage;
    private Image turnMarkerImage;
    private static Image magicBarImage;
    private static Image hintBoxImage;
    private static Image arrowLeftImage;
    private static Image arrowRightImage;
    private static Image headerImage;
    private static Image windowTopImage;
    public static Image backgroundImage;
    private static Image windowBottomImage;
    private static Image windowLineImage;
    private static Image sideImage;
    private static Image frameCornerImage;
    private Image selectorImage;
    private Image marker;
    private Image healthBarFill;
    private Image energyBarFill;
    private Image expBarFill;
    private Image comboBarFill;
    private static int frameCounter;
    public static String finishedEventsName = "\u5df2\u7ed3\u675f\u4e8b\u4ef6";
    public static String deletedItemsName = "\u5df2\u5220\u9664\u9053\u5177";
    public static String deletedBoxesName = "\u5df2\u5220\u9664\u7bb1\u5b50";
    public boolean[] unlockedLevels;
    public static boolean inBattle;
    private static boolean isNewBoss;
    private boolean bossActive;
    private boolean canRevive;
    private boolean resultPending;
    private static boolean confirmExit;
    private static boolean confirmMainMenu;
    private static boolean confirmWorldMap;
    public static String[] labels;
    private static String[] shortLabels;
    public static Vector messages;
    public static Vector hitAreas;
    public static Vector actions;
    public static Vector pendingEvents = new Vector<>();
    private boolean needsSetup;
    private short stateTimer;
    private short stateDuration;
    private String[][] startPoints;
    public static int currentStage;
    public static int stageCount;
    private static Image[] sparkImages;
    private static Image[] coinImages;
    public static Image[] digitImages;
    public static Image smallImage;
    public static Image frameImage;
    public static Image titleBarImage;
    private static String[] pendingLines;
    private Image[] sfxImages;
    private Image ghostImage;
    private static long storyTimer;
    private static AniData purpleSoulAni;
    private static Image cornerImage;
    private static Image borderImage;
    private static Image dialogTopImage;
    public static Image cursorImage;
    private static Image buttonBg;
    private static Image okImage;
    private static Image backImage;
    private static Image titleImage;
    private static Image highlightBarImage;
    private static Image highlightBarTipImage;
    private static Image dialogBottomImage;
    private Image spCoverImage;
    private Image magicIconImage;
    private Image numberImage;
    private Image bagImage;
    private static Image smallWordImage;
    private Image equipImage;
    public static Image pointerImage;
    private Image skillImage;
    private Image configImage;
    private Image helpImage;
    private Image potionImage;
    private Image magicBlockImage;
    private Image arrowRemainImage;
    private static Image hintArrowImage;
    private Image arrowUsedImage;
    private Image hintImage;
    private String[] enchantTexts = {"\u9644\u9b54\u9b54\u6676\u77f3\u6210\u529f\uff01", "\u6ca1\u6709\u9b54\u6676\u77f3\uff01"};
    private byte enchantState;
    private byte enchantIndex;
    private boolean enchanting;
    private short potionCount;
    private short foodCount;
    private String[] strengthenTexts = {"\u6309\u4f4f", "5", "\u952e\u5f3a\u5316", "\u9b54\u9b42\u5df2\u7ecf\u7528\u5b8c\uff01"};
    private int strengthenIndex = 0;
    private int strengthenValue;
    public boolean isLoadSuccess;
    public long time;
    private byte timeCounter;
    public static String[] menuLabels;
    public static String[] buttonLabels;
    private String[] skillNames;
    private byte selectedSkill;
    private int confirmIndex;
    private boolean turnDirection;
    private WeaponList selectedGroup;
    public static String bossDialogText;
    public static String bossDialogSubText;
    public static String bossDialogHint;
    public static String tipText;
    private static String[] splitTexts;
    private static short confirmScrollOffset;
    public static short firstSplitLine;
    private Image screenSnapshot;
    private static String[] confirmTexts;
    private static short confirmMsgIndex;
    private static short confirmScrollLimit;
    private static short deathCount;
    private static String[] splitBossNames;
    public static String[] bossNames;
    public static int clickCount;
    private static int flashVisible;
    private static int alphaValue;
    public static int bossCount;
    private static int bossTimer;
    public static byte bossPhase;
    private static int bossFrame;
    private String bossStageLabel;
    private String[] bossStageLines;
    private Image bossImage;
    private int bossImageId;
    private int bossImageState;
    private int labelWidth;
    private int webOffsetX;
    private int webOffsetY;
    private int webOffsetX2;
    private int bossStageLineOffset;
    private int cellWidth = 22;
    private int cellHeight = 21;
    private int scrollOffset;
    private boolean scrollingUp;
    private boolean scrollingDown;
    private String[] helpLines;
    private int helpPage;
    private int helpPageCount;
    private MenuEntry[] menuEntries;
    private Panel mainPanel;
    private Panel sidePanel;
    private Panel infoPanel;
    private Panel confirmPanel;
    private static int panelX;
    private static int panelY;
    private int tickCount;
    private long lastTickTime;
    private Npc currentNpc;
    private short[] statValues = new short[3];
    private byte[] digitOrder;
    private byte digitCount;
    private short inputValue;
    private short inputLimit;
    private boolean[] slotEnabled;
    private boolean[] slotUnlocked;
    private boolean[] slotSelected;
    private byte[] slotLevels;
    private boolean[] optionFlags;
    private byte[] optionValues;
    private byte optionIndex;
    private byte optionCount;
    private byte[] rewardIds;
    private int rewardX;
    private int rewardY;
    private byte rewardIndex;
    private byte rewardCount;
    private int listX;
    private int listY;
    private int listWidth;
    private int columnCount;
    private int rowCount;
    private int listCursor;
    private int listTop;
    private int firstTile;
    private int tileOriginX;
    private int tileCount;
    private int tileWidth;
    private int tileHeight;
    private int selectedTile;
    private int dialogCursor;
    private String[] levelNames;
    private String[] levelDescriptions;
    private Image[] levelImages;
    private boolean levelLocked;
    private boolean levelConfirm;
    private String[] levelInfoLines;
    private int levelInfoLine;
    private int levelInfoCount;
    private Image[] numberImages;
    private int numberIndex;
    private Image[] effectImages;
    private int effectFrame;
    private int effectTimer;
    private boolean shaking;
    private boolean flashing;
    private int shakeX;
    private int shakeY;
    private boolean fadingIn;
    private boolean fadingOut;
    private int fadeAlpha;
    private boolean introPlaying;
    private int dialogX;
    private int dialogY;
    private int dialogHeight;
    private int dialogBorderWidth;
    private boolean dialogOpen;
    private boolean dialogClosing;
    private boolean dialogWaiting;
    private int dialogLine;
    private AniData[] effectAnis;
    private int effectAniIndex;
    private boolean effectPlaying;
    private boolean effectLooping;
    private static Vector floatingTexts = new Vector<>();
    private int floatingTextTimer;
    private Vector dropItems;
    private Vector pickupItems;
    private int dropX;
    private int dropY;
    private int pickupX;
    private int pickupY;
    public Popup popup;
    private int popupX;
    private int popupY;
    public boolean popupVisible;
    private int popupTimer;
    private boolean soulAniPlaying;
    private AniData soulAni;
    private int soulAniX;
    private int soulAniY;
    private int soulAniFrame;
    private boolean levelUpPlaying;
    private AniData levelUpAni;
    private int levelUpX;
    private int levelUpY;
    private int levelUpFrame;
    private int comboCount;
    private int comboTimer;
    private int maxCombo;
    private boolean comboShown;
    public int killCount;
    public boolean bossDefeated;
    boolean autoSaved;
    long autoSaveTime;
    int autoSaveSlot;
    private boolean returningToWorld;
    private static boolean loadingDone;

    public static GameWorld getInstance(Screen screen) {
        if (instance == null) {
            instance = new GameWorld(screen);
        }
        return instance;
    }

    private GameWorld(Screen screen) {
        this.digitOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        this.slotEnabled = new boolean[]{true, true, true, true, true, true};
        this.slotUnlocked = new boolean[]{true, false, false, false, false, false};
        this.columnCount = 2;
        this.rowCount = 2;
        this.tileOriginX = 18;
        this.tileCount = 4;
        this.selectedTile = 1;
        this.dialogCursor = 0;
        this.dialogX = 240;
        this.dialogY = -150;
        this.dialogHeight = 30;
        this.dialogBorderWidth = 10;
        this.screen = screen;
    }

    public final void onPause() {
        MusicPlayer.getInstance().stop();
        if (state != 12) {
            Screen.canvas.pause();
        }
    }

    public final void resume() {
        playMusic();
    }

    public final void startGame() {
        clearCaches();
        if (MenuScreen.isNewGame) {
            advanceLoad(2, false);
            SaveManager.getInstance().setGame(instance);
            advanceLoad(2, false);
            gridSize = Screen.width;
            viewHeight = Screen.height;
            hero = Fighter.getInstance(instance, false);
            SaveManager.getInstance();
            SaveManager.loadSendData();
            SaveManager.getInstance();
            SaveManager.hasBoxData();
            GraphicsUtil.debugLog("Actor.expDouble", new StringBuffer("Actor.expDouble    ").append(Fighter.expMultiplier).toString());
            GraphicsUtil.debugLog("Actor.purpleSoulDouble", new StringBuffer("Actor.purpleSoulDouble    ").append(Fighter.purpleSoulMultiplier).toString());
            advanceLoad(2, false);
            resetBonusLog();
            deletedBoxesName = null;
            deletedBoxesName = "\u5df2\u5220\u9664\u7bb1\u5b50";
            finishedEventsName = null;
            finishedEventsName = "\u5df2\u7ed3\u675f\u4e8b\u4ef6";
            advanceLoad(2, false);
            advanceLoad(2, false);
            initEquipment(hero);
            advanceLoad(2, false);
            advanceLoad(2, false);
            advanceLoad(2, false);
            advanceLoad(2, false);
            setAllLevels(hero, 10);
            advanceLoad(2, false);
            hero.flags = new boolean[]{true, true, true, true};
            hero.weaponType = 0;
            hero.setLevel(1);
            advanceLoad(2, false);
            hero.greenSouls = 0;
            hero.blueSouls = 0;
            hero.purpleSouls = 0;
            hero.soulScore = 0;
            hero.soulCount = 0;
            hero.totalDamage = 0;
            this.unlockedLevels = new boolean[]{true, false, false, false, false, false, false};
            flagTable = new byte[7][1];
            for (byte i = 0; i < flagTable.length; i++) {
                flagTable[i][0] = 0;
            }
            GraphicsUtil.debugLog("\u524dgotoNewGame", "                                                saveOpenBox()");
            SaveManager.getInstance();
            SaveManager.saveBoxData();
            GraphicsUtil.debugLog("\u540egotoNewGame", "                                                saveOpenBox()");
            advanceLoad(2, false);
            advanceLoad(2, false);
            playMusic();
            advanceLoad(2, false);
            prepareSession();
            resetSession();
            initIntro();
            advanceLoad(2, true);
            state = 6;
            return;
        }
        SaveManager.getInstance().setGame(instance);
        advanceLoad(2, false);
        gridSize = Screen.width;
        viewHeight = Screen.height;
        advanceLoad(2, false);
        (hero = Fighter.getInstance(instance, false)).setFireHeld(false);
        advanceLoad(2, false);
        Fighter loaded = hero;
        SaveManager.getInstance().loadGame(loaded);
        // setLevel resets the stats, so the saved values are put back afterwards
        int currentHp = hero.hp;
        int currentMp = hero.mp;
        int currentExp = hero.exp;
        hero.setLevel(hero.level);
        hero.hp = currentHp;
        hero.mp = currentMp;
        hero.exp = currentExp;
        advanceLoad(2, false);
        advanceLoad(2, false);
        advanceLoad(2, false);
        prepareSession();
        advanceLoad(2, false);
        resetSession();
        advanceLoad(2, false);
        this.needsSetup = true;
        playMusic();
        loadStartData();
        state = 0;
    }

    private void initEquipment(Fighter fighter) {
        fighter.equipment = new Vector<>();
        fighter.equipment.addElement(createGroup(0));
        fighter.equipment.addElement(createGroup(1));
        fighter.equipment.addElement(createGroup(2));
        fighter.equipment.addElement(createGroup(3));
        fighter.equipment.addElement(createGroup(4));
    }

    // Checks only the special group (id 4); the second argument is not used
    public static boolean isGroupFull(Fighter fighter, int groupId) {
        int specialId = 4;
        WeaponList group = null;
        for (byte i = 0; i < fighter.equipment.size(); i++) {
            WeaponList candidate = (WeaponList) fighter.equipment.elementAt(i);
            if (candidate.id == specialId) {
                group = candidate;
                break;
            }
        }
        boolean full = true;
        for (byte i = 0; i < group.items.size(); i++) {
            Stat stat = (Stat) group.items.elementAt(i);
            if (stat.level < 10) {
                full = false;
            }
        }
        return full;
    }

    private static void setAllLevels(Fighter fighter, int level) {
        for (byte i = 0; i < fighter.equipment.size(); i++) {
            WeaponList group = (WeaponList) fighter.equipment.elementAt(i);
            for (byte j = 0; j < group.items.size(); j++) {
                Stat stat = (Stat) group.items.elementAt(j);
                stat.setLevel((byte) level);
            }
        }
    }

    // Raises every stat of the special group (id 4) to level 10; the second argument is not used
    public static void maxSpecialGroup(Fighter fighter, int groupId) {
        for (byte i = 0; i < fighter.equipment.size(); i++) {
            WeaponList group = (WeaponList) fighter.equipment.elementAt(i);
            if (group.id == 4) {
                for (byte j = 0; j < group.items.size(); j++) {
                    Stat stat = (Stat) group.items.elementAt(j);
                    stat.setLevel((byte) 10);
                }
            }
        }
        fighter.applyEquipment(fighter.equipment);
        fighter.hp = fighter.maxLife;
    }

    private static void playMusic() {
        if (GameMidlet.sfxOn) {
            MusicPlayer.getInstance().play(MusicPlayer.TRACKS[1], "audio/midi", true);
        }
    }

    private static WeaponList createGroup(int id) {
        WeaponList group = new WeaponList(id);
        if (id == 4) {
            group.addItem(new Stat((byte) 4, group.id));
            group.addItem(new Stat((byte) 5, group.id));
            group.addItem(new Stat((byte) 6, group.id));
            group.addItem(new Stat((byte) 7, group.id));
            group.addItem(new Stat((byte) 8, group.id));
        } else {
            group.addItem(new Stat((byte) 0, group.id));
            group.addItem(new Stat((byte) 1, group.id));
            group.addItem(new Stat((byte) 2, group.id));
            group.addItem(new Stat((byte) 3, group.id));
        }
        System.gc();
        return group;
    }

    private void loadImages() {
        purpleSoulAni = new AniData("/zihun.ani");
        this.healthBarFill = GraphicsUtil.loadImage("/gameui/hp.png");
        this.energyBarFill = GraphicsUtil.loadImage("/gameui/sp.png");
        this.expBarFill = GraphicsUtil.loadImage("/gameui/ex.png");
        this.comboBarFill = GraphicsUtil.loadImage("/gameui/ca.png");
        this.lifeBarImage = GraphicsUtil.loadImageIfNull(this.lifeBarImage, "/gameui/uilifebar.png");
        this.weaponLogoImage = GraphicsUtil.loadImageIfNull(this.weaponLogoImage, "/gameui/uiweaponlogo.png");
        this.chainAttackImage = GraphicsUtil.loadImageIfNull(this.chainAttackImage, "/gameui/uichainattact.png");
    }

    public static void loadSharedImages() {
        if (cursorImage == null) {
            cursorImage = GraphicsUtil.loadImage("/bigWorld/ht.png");
        }
        if (buttonBg == null) {
            buttonBg = GraphicsUtil.loadImage("/ui/htt.png");
        }
        if (highlightBarImage == null) {
            highlightBarImage = GraphicsUtil.loadImage("/ui/huangt.png");
        }
        if (highlightBarTipImage == null) {
            highlightBarTipImage = GraphicsUtil.loadImage("/ui/huangtt.png");
        }
        if (cornerImage == null) {
            cornerImage = GraphicsUtil.loadImage("/ui/corner.png");
        }
        if (borderImage == null) {
            borderImage = GraphicsUtil.loadImage("/ui/border.png");
        }
        if (dialogTopImage == null) {
            dialogTopImage = GraphicsUtil.loadImage("/ui/dt.png");
        }
        if (dialogBottomImage == null) {
            dialogBottomImage = GraphicsUtil.loadImage("/ui/db.png");
        }
        if (titleImage == null) {
            titleImage = GraphicsUtil.loadImage("/ui/tt.png");
        }
        if (okImage == null) {
            okImage = GraphicsUtil.loadImage("/ui/ok.png");
        }
        if (backImage == null) {
            backImage = GraphicsUtil.loadImage("/ui/back.png");
        }
        if (pointerImage == null) {
            pointerImage = GraphicsUtil.loadImage("/ui/yda.png");
        }
        if (smallWordImage == null) {
            smallWordImage = GraphicsUtil.loadImage("/ui/smallWord.png");
        }
    }

    private void loadStartData() {
        resetBonusLog();
        String script;
        if ((script = GraphicsUtil.readResource("/start.txt")) != null && !script.equals("")) {
            // Each entry holds a map path, x, y and a facing direction
            int countStart = script.indexOf("=", script.indexOf("@count", 0));
            int lineEnd = script.indexOf("\r\n", countStart);
            int count = Integer.parseInt(script.substring(countStart + 1, lineEnd));
            this.startPoints = new String[count][4];
            for (int i = 0; i < count; i++) {
                int pathStart = script.indexOf("=", script.indexOf("@mapPath", lineEnd));
                int pathEnd = script.indexOf("|", pathStart);
                this.startPoints[i][0] = script.substring(pathStart + 1, pathEnd);
                int xStart = script.indexOf("=", script.indexOf("@x", pathStart));
                int xEnd = script.indexOf("|", xStart);
                this.startPoints[i][1] = script.substring(xStart + 1, xEnd);
                int yStart = script.indexOf("=", script.indexOf("@y", xStart));
                int yEnd = script.indexOf("|", yStart);
                this.startPoints[i][2] = script.substring(yStart + 1, yEnd);
                int dirStart = script.indexOf("=", script.indexOf("@dir", yStart));
                lineEnd = script.indexOf("\r\n", dirStart);
                String direction = script.substring(dirStart + 1, lineEnd);
                int facing = 0;
                if (!direction.equals("right") && !direction.equals("down")) {
                    if (direction.equals("left") || direction.equals("up")) {
                        facing = 3;
                    }
                } else {
                    facing = 4;
                }
                this.startPoints[i][3] = String.valueOf(facing);
            }
            this.selectorImage = GraphicsUtil.loadImage("/bigWorld/ht.png");
            this.marker = GraphicsUtil.loadImage("/bigWorld/ring.png");
            this.levelNames = new String[]{"\u7b2c\u4e00\u5173", "\u95f9\u9b3c\u6751\u5e84", "\u7b2c\u4e8c\u5173",
                    "\u9b3c\u54ed\u8352\u539f", "\u7b2c\u4e09\u5173", "\u66ae\u8272\u68ee\u6797", "\u7b2c\u56db\u5173",
                    "\u51b0\u5bd2\u6d1e\u7a9f", "\u7b2c\u4e94\u5173", "\u5ca9\u6d46\u6d1e\u7a9f", "\u7b2c\u516d\u5173",
                    "\u5929\u754c\u8bd5\u7ec3", "\u7b2c\u4e03\u5173", "\u65e0\u9650\u6df7\u6c8c"};
            this.levelDescriptions = new String[]{"\u949f\u9997\u751f\u524d\u6240\u5c45\u4f4f\u7684\u6751\u5e84",
                    "\u6751\u5e84\u90ca\u5916\u7684\u9634\u68ee\u4e4b\u5730,\u662f\u9ed1\u5c71\u8001\u5996\u51fa\u6ca1\u7684\u5730\u65b9",
                    "\u660f\u6697\u8ff7\u5e7b\u7684\u68ee\u6797,\u662f\u82b1\u5996\u7684\u5730\u76d8",
                    "\u5bd2\u51b7\u523a\u9aa8\u7684\u6d1e\u7a9f,\u662f\u5bd2\u51b0\u5996\u59ec\u7684\u9886\u5730",
                    "\u9177\u70ed\u96be\u8010,\u5ca9\u6d46\u55b7\u6d8c\u7684\u6d1e\u7a9f,\u662f\u4e0a\u53e4\u9b54\u517d\u68bc\u674c\u6240\u6816\u606f\u7684\u5730\u65b9",
                    "\u4f4d\u4e8e\u5929\u754c\u7684\u8bd5\u7ec3\u573a\u6240,\u9700\u5b8c\u6210\u7b2c\u4e00\u5173\u4e3b\u7ebf\u5267\u60c5\u4e4b\u540e\uff0c\u65b9\u53ef\u5f00\u542f ",
                    "\u636e\u8bf4\u8fdb\u53bb\u5c31\u65e0\u6cd5\u51fa\u6765\u7684\u6050\u6016\u573a\u6240"};
            this.levelImages = new Image[14];
            setupText(this.levelDescriptions[this.selectedTile + this.firstTile - 1]);
            System.gc();
            if (this.needsSetup) {
                advanceLoad(2, true);
                this.needsSetup = false;
            }
            if (okImage == null) {
                okImage = GraphicsUtil.loadImage("/ui/ok.png");
            }
            if (backImage == null) {
                backImage = GraphicsUtil.loadImage("/ui/back.png");
            }
            if (smallWordImage == null) {
                smallWordImage = GraphicsUtil.loadImage("/ui/smallWord.png");
            }
            state = 0;
        }
    }

    private void unlockLevel(int level) {
        if (level == -1) {
            return;
        }
        if (level > this.unlockedLevels.length) {
            level = this.unlockedLevels.length;
        }
        int index;
        if ((index = level - 1) < 0) {
            index = 0;
        }
        currentStage = index + 1;
        if (!this.unlockedLevels[index]) {
            this.unlockedLevels[index] = true;
        }
    }
}

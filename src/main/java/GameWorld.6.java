import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld implements Drawable
{
    public static GameWorld instance;
    
    public static byte state;
    
    public static int cameraX;
    
    public static int cameraY;
    
    public static int gridSize;
    
    public static int viewHeight;
    
    public static MapRenderer map;
    
    public static Fighter hero;
    
    private static Fighter battleTwo;

    private static Fighter battleThree;

    private Enemy[] actors;
    
    public static byte[][] frameCounts = new byte[][]{{16}, {14}, {14}, {7}, {13}, {12}, {20}};

    private Image pendingImage;

    private static Image bannerImage;
    
    private static Image groundImage;
    
    private static Image arrowImage;
    
    private static Image nextImage;
    
    private static Image digitFont;
    
    public static Image bgImage;
    
    private Image selectorImage;
    
    private Image marker;
    
    private static int frameCounter;
    
    public static String label = "已删除箱子";
    
    public boolean[] flags;
    
    public static boolean paused;
    
    public static Vector activeTriggers;
    
    private short scrollOffset;
    
    private short scrollLimit;
    
    private static Image[] frameImages;
    
    private static Image[] flashFrames;
    
    public static Image[] slotImages;
    
    public static Image iconImage;
    
    public static Image smallIcon;
    
    public static Image cornerImage;
    
    private static String[] pendingLines;
    
    public static Image buttonImage;
    
    public static Image buttonImage2;
    
    private static Image cachedImage;
    
    public long startTime;
    
    public static String[] menuLabels;
    
    public static String[] buttonLabels;
    
    private int lastIndex;
    
    public static String tipText;
    
    public static String noticeText;
    
    public static String promptText;
    
    private static String[] menuLines;
    
    private static short shopOffset;
    
    public static short menuCursor;
    
    private static String[] confirmLines;
    
    private static short equipOffset;
    
    private static short confirmIndex;
    
    private static String[] dialogLines;
    
    public static String[] choiceLabels;
    
    public static int bonusCount;
    
    private static int dialogWidth;
    
    private static int dialogHeight;
    
    public static int dialogVisible;
    
    public static byte flickerPeriod;
    
    private static int pageOffset;
    
    private String headName;
    
    private String[] headLines;
    
    private Image headIcon;
    
    private int lineScroll;
    
    private int headHeight;
    
    private int lineCursor;
    
    private int talkVisibleCount;
    
    private boolean showHint;
    
    private int firstTile;
    
    private int tileOriginX;
    
    private int tileCount;
    
    private int arrowPhase;
    
    private int selectedTile;
    
    private String[] tileNames;
    
    private Image[] tileCache;
    
    private boolean cloudMode;
    
    public Speaker entity;
    
    public boolean sceneActive;
    
    private AniData animFile;
    
    private int animStep;
    
    private int animSpeedA;
    
    private int animSpeedB;
    
    private boolean animRunning;
    
    private AniData effectSprite2;
    
    private int bossX;
    
    private int bossY;
    
    private int bossStep;
    
    private boolean bossActive2;
    
    public int tick;
    
    public boolean done;
    
    boolean waiting;
    
    int waitFrames;

    private void releaseResources() {
        SaveManager.getInstance().saveGame(hero);
        Sprite.releaseSheets();
        Sprite.sheetNames = null;
        GameWorld.cornerImage = null;
        for (byte b = 0; b < GameWorld.frameImages.length; ++b) {
            GameWorld.frameImages[b] = null;
        }
        GameWorld.frameImages = null;
        GameWorld.flashFrames = new Image[2];
        for (byte b2 = 0; b2 < GameWorld.flashFrames.length; ++b2) {
            GameWorld.flashFrames[b2] = null;
        }
        GameWorld.flashFrames = null;
        GameWorld.slotImages = new Image[3];
        for (byte b3 = 0; b3 < GameWorld.slotImages.length; ++b3) {
            GameWorld.slotImages[b3] = null;
        }
        GameWorld.slotImages = null;
        GameWorld.iconImage = null;
        GameWorld.smallIcon = null;
        EffectFactory.getInstance().clear();
        Fighter.releaseAll();
        hero.releaseWeaponAnim();
        hero = null;
        for (int i = 0; i < Effect.classFrames.length; ++i) {
            for (int j = 0; j < Effect.classFrames[i].length; ++j) {
                AniData.clear(Effect.classFrames[i][j]);
                Effect.classFrames[i][j] = null;
            }
        }
        Effect.classFrames = null;
        AniData.clear(Effect.dashFrames);
        Effect.dashFrames = null;
        AniData.clear(Effect.frontFrames);
        Effect.frontFrames = null;
        AniData.clear(Effect.sideFrames);
        Effect.sideFrames = null;
        AniData.clear(Effect.backFrames);
        Effect.backFrames = null;
        if (Effect.idleFrames != null) {
            AniData.clear(Effect.idleFrames);
            Effect.idleFrames = null;
        }
        if (Effect.runFrames != null) {
            AniData.clear(Effect.runFrames);
            Effect.runFrames = null;
        }
        if (Effect.specialFrames != null) {
            AniData.clear(Effect.specialFrames);
            Effect.specialFrames = null;
        }
        Effect.shadowImage = null;
        Effect.glowImage = null;
        Effect.flashImage = null;
        this.release();
        System.gc();
        Screen.loadState = 1;
    }
    
    public static void clampSelection() {
        GameWorld.menuCursor = (short)cycleIndex(GameWorld.menuCursor, 0, 2);
    }
    
    public static void moveSelection() {
        if (Screen.isKeyPressed(1, false, false)) {
            if (--GameWorld.menuCursor < 0) {
                GameWorld.menuCursor = 0;
            }
        }
        else if (Screen.isKeyPressed(2, false, false) && GameWorld.menuCursor + GameWorld.shopOffset < GameWorld.menuLines.length) {
            ++GameWorld.menuCursor;
        }
    }
    
    private void updateTalk() {
        if (this.lineScroll < this.headHeight && (this.lineScroll += 8) >= this.headHeight) {
            this.lineScroll = this.headHeight;
        }
        if (this.lineScroll < this.headHeight) {
            return;
        }
        if (Screen.isKeyPressed(32, false, false) || Screen.isKeyPressed(64, false, false) || Screen.isKeyPressed(16, false, false)) {
            if (this.lineCursor < this.headLines.length - this.talkVisibleCount) {
                ++this.lineCursor;
            }
            else {
                Enemy.paused = false;
                GraphicsUtil.debugLog("在 finishTalk中 Monster.isPause", new StringBuffer().append(Enemy.paused).toString());
                this.headIcon = null;
                this.headName = null;
                this.headLines = null;
                popState();
                removeActor(this.entity);
                advanceEvents();
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
        switch (GameWorld.state) {
            case 0: {
                final Graphics g = graphics;
                final GameWorld gameWorld = this;
                g.setColor(0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                g.setClip(15, 0, Screen.width - 30, Screen.height);
                for (int i = 0; i < gameWorld.tileCount; ++i) {
                    final int a = gameWorld.firstTile + i;
                    int n;
                    if (gameWorld.flags[a]) {
                        n = a << 1;
                    }
                    else {
                        n = (a << 1) + 1;
                    }
                    if (gameWorld.tileCache[n] == null) {
                        gameWorld.tileCache[n] = GraphicsUtil.loadImage("/bigWorld/tent" + n + ".png");
                    }
                    g.drawImage(gameWorld.tileCache[n], gameWorld.tileOriginX + i * 52, 0, 0);
                    GraphicsUtil.drawRegionSafe(g, GameWorld.digitFont, 21 * (a + 1), 0, 21, 29, 0, gameWorld.tileOriginX + i * 52 + 25 - 10, Screen.height - 2 * Screen.font.getHeight() - 27 - 29, 20);
                }
                g.drawImage(gameWorld.marker, 18 + (gameWorld.selectedTile - 1) * 52 + 24, Screen.height - 2 * Screen.font.getHeight() - 20, 33);
                g.setColor(10395294);
                g.setClip(0, 0, Screen.width, Screen.height);
                for (int j = 0; j < 5; ++j) {
                    g.drawLine(15 + j * 52, 0, 15 + j * 52, Screen.height);
                    g.drawLine(16 + j * 52, 0, 16 + j * 52, Screen.height);
                }
                if ((GameWorld.frameCounter & 0x1) == 0x0) {
                    if (gameWorld.arrowPhase == 0) {
                        gameWorld.arrowPhase = 1;
                    }
                    else {
                        gameWorld.arrowPhase = 0;
                    }
                }
                g.drawImage(gameWorld.selectorImage, Screen.width / 2, 19, 17);
                g.drawImage(GameWorld.arrowImage, gameWorld.arrowPhase, 24, 0);
                GraphicsUtil.drawRegionSafe(g, GameWorld.arrowImage, 0, 0, GameWorld.arrowImage.getWidth(), GameWorld.arrowImage.getHeight(), 2, Screen.width - gameWorld.arrowPhase, 24, 24);
                g.setColor(16777215);
                g.drawString(gameWorld.tileNames[(gameWorld.selectedTile + gameWorld.firstTile - 1 << 1) + 0], Screen.width / 2 - 12, 19 + (36 - Screen.font.getHeight() >> 1), 24);
                g.drawString(gameWorld.tileNames[(gameWorld.selectedTile + gameWorld.firstTile - 1 << 1) + 1], Screen.width / 2 + 12, 19 + (36 - Screen.font.getHeight() >> 1), 20);
                if (gameWorld.showHint) {
                    gameWorld.drawText(g);
                    break;
                }
                break;
            }
            case 12: {
                SmsPayment.drawWaiting(graphics);
                break;
            }
            case 10:
            case 11: {
                paintDialog(graphics);
                break;
            }
            case 13: {
                paintMenuItems(graphics);
                break;
            }
            case 17: {
                paintConfirm(graphics);
                break;
            }
            case 9: {
                this.paintList(graphics);
                break;
            }
            case 15: {
                paintChoices(graphics);
                break;
            }
            case 16: {
                this.paintScrollText(graphics);
                break;
            }
            case 2: {
                drawLoadBar(graphics);
                break;
            }
            case 5: {
                this.paintContent(graphics);
                break;
            }
            case 4: {
                final Graphics l = graphics;
                final int h = Screen.font.getHeight();
                l.setColor(0);
                l.fillRect(0, 0, Screen.width, Screen.height);
                l.setColor(16777215);
                l.drawString("Great!", Screen.width >> 1, Screen.height / 2, 65);
                l.drawString("You are Win!", Screen.width >> 1, Screen.height / 2 + h, 65);
                l.drawString("返回", Screen.width, Screen.height, 72);
                break;
            }
            default: {
                if (GameWorld.state != 6 && !this.cloudMode) {
                    this.drawWorld(graphics);
                    break;
                }
                this.drawIntroScene(graphics);
                if (  (GameWorld.state == 3))
                {
                    this.paintTalk(graphics);
                    break;
                }
                break;
            }
        }
    }
    
    private void paintScrollText(final Graphics graphics) {
        if (GameWorld.pendingLines == null) {
            return;
        }
        GraphicsUtil.fillScreen(graphics, 0);
        graphics.setClip(Screen.marginX, Screen.lineHeight, Screen.width - (Screen.marginX << 1), Screen.height - (Screen.lineHeight << 1));
        graphics.setColor(16777215);
        for (short n = 0; n < GameWorld.pendingLines.length; ++n) {
            graphics.drawString(GameWorld.pendingLines[n], Screen.marginX, Screen.height - Screen.lineHeight + n * Screen.lineHeight - this.scrollOffset, 0);
        }
        ++this.scrollOffset;
        if (this.scrollOffset > this.scrollLimit + (Screen.height - this.scrollLimit) / 2) {
            this.scrollOffset = (short)(this.scrollLimit + (Screen.height - this.scrollLimit) / 2);
        }
        GraphicsUtil.resetClip(graphics);
        graphics.drawString("跳过", Screen.width, Screen.height, 40);
    }
    
    public static void paintMenuItems(final Graphics graphics) {
        drawDialogBackground(graphics, GameWorld.buttonLabels[0], GameWorld.buttonLabels[1], false);
        graphics.drawImage(GameWorld.cachedImage, Screen.width >> 1, 21, 17);
        for (int i = 0; i < GameWorld.shopOffset; ++i) {
            graphics.drawString(GameWorld.menuLines[GameWorld.menuCursor + i], 20, 75 + i * Screen.lineHeight, 20);
        }
    }
    
    public static void paintChoices(final Graphics graphics) {
        drawDialogBackground(graphics, GameWorld.buttonLabels[0], GameWorld.buttonLabels[1], false);
        graphics.drawImage(GameWorld.cachedImage, Screen.width >> 1, 21, 17);
        final int n = (Screen.height - 136 - 4 * GameWorld.buttonImage.getHeight()) / 5;
        final int n2 = Screen.width >> 1;
        graphics.setColor(16777215);
        int n3 = (Screen.width - 36) / GameWorld.buttonImage.getWidth();
        int n4 = (Screen.width - 36) % GameWorld.buttonImage.getWidth();
        if (n3 == 0) {
            n3 = 1;
            n4 = 0;
        }
        byte b = 0;
        for (int i = 0; i < 3; ++i) {
            b = 0;
            while (b < n3) {
                graphics.drawImage(GameWorld.buttonImage, 18 + b * GameWorld.buttonImage.getWidth(), n + 105 + (n + GameWorld.buttonImage.getHeight()) * i, 0);
                ++b;
            }
            GraphicsUtil.drawRegionSafe(graphics, GameWorld.buttonImage, 0, 0, n4, GameWorld.buttonImage.getHeight(), 0, 18 + n3 * GameWorld.buttonImage.getWidth(), n + 105 + (n + GameWorld.buttonImage.getHeight()) * i, 0);
            graphics.drawString(GameWorld.menuLabels[i], n2, n + 105 + (n + GameWorld.buttonImage.getHeight()) * i + (GameWorld.buttonImage.getHeight() - Screen.lineHeight) / 2, 17);
        }
        GraphicsUtil.drawRegionSafe(graphics, GameWorld.buttonImage2, 0, 0, GameWorld.buttonImage2.getWidth(), GameWorld.buttonImage2.getHeight(), 6, (Screen.width - Screen.font.stringWidth("返回大地图游") >> 1) - 1 - GameWorld.buttonImage2.getWidth(), (GameWorld.buttonImage.getHeight() - 8 >> 1) + 105 + n + (n + GameWorld.buttonImage.getHeight()) * GameWorld.menuCursor - GameWorld.buttonImage2.getHeight() / 2, 20);
        GraphicsUtil.drawRegionSafe(graphics, GameWorld.buttonImage2, 0, 0, GameWorld.buttonImage2.getWidth(), GameWorld.buttonImage2.getHeight(), 5, (Screen.width + Screen.font.stringWidth("返回大地图游") >> 1) + 2, (GameWorld.buttonImage.getHeight() - 8 >> 1) + 105 + n + (n + GameWorld.buttonImage.getHeight()) * GameWorld.menuCursor - GameWorld.buttonImage2.getHeight() / 2, 20);
    }
    
    private void paintList(final Graphics graphics) {
        drawDialogBackground(graphics, GameWorld.buttonLabels[0], GameWorld.buttonLabels[1], false);
        graphics.drawImage(null, Screen.width >> 1, 21, 17);
        final int n = (Screen.height - 130 - 5 * GameWorld.buttonImage.getHeight()) / 6;
        final int n2 = Screen.width >> 1;
        graphics.setColor(16777215);
        int n3 = (Screen.width - 36) / GameWorld.buttonImage.getWidth();
        int n4 = (Screen.width - 36) % GameWorld.buttonImage.getWidth();
        if (n3 == 0) {
            n3 = 1;
            n4 = 0;
        }
        int n5 = 0;
        if (Screen.height > 320) {
            n5 = 12;
        }
        byte b = 0;
        for (int i = 0; i < GameWorld.menuLabels.length; ++i) {
            b = 0;
            while (b < n3) {
                graphics.drawImage(GameWorld.buttonImage, 18 + b * GameWorld.buttonImage.getWidth(), 100 - n + (n + GameWorld.buttonImage.getHeight()) * i + n5, 0);
                ++b;
            }
            GraphicsUtil.drawRegionSafe(graphics, GameWorld.buttonImage, 0, 0, n4, GameWorld.buttonImage.getHeight(), 0, 18 + n3 * GameWorld.buttonImage.getWidth(), 100 - n + (n + GameWorld.buttonImage.getHeight()) * i + n5, 0);
            graphics.drawString(GameWorld.menuLabels[i], n2, 107 - n + (n + GameWorld.buttonImage.getHeight()) * i + n5, 17);
        }
        GraphicsUtil.resetClip(graphics);
        GraphicsUtil.drawRegionSafe(graphics, GameWorld.buttonImage2, 0, 0, GameWorld.buttonImage2.getWidth(), GameWorld.buttonImage2.getHeight(), 6, (Screen.width - Screen.font.stringWidth("返回大地图游") >> 1) - 1 - GameWorld.buttonImage2.getWidth(), (GameWorld.buttonImage.getHeight() - 8 >> 1) + 100 - n + (n + GameWorld.buttonImage.getHeight()) * this.lastIndex - GameWorld.buttonImage2.getHeight() / 2 + n5, 20);
        GraphicsUtil.drawRegionSafe(graphics, GameWorld.buttonImage2, 0, 0, GameWorld.buttonImage2.getWidth(), GameWorld.buttonImage2.getHeight(), 5, (Screen.width + Screen.font.stringWidth("返回大地图游") >> 1) + 2, (GameWorld.buttonImage.getHeight() - 8 >> 1) + 100 - n + (n + GameWorld.buttonImage.getHeight()) * this.lastIndex - GameWorld.buttonImage2.getHeight() / 2 + n5, 20);
    }
    
    private static void paintConfirm(final Graphics graphics) {
        drawDialogBackground(graphics, "确定", "返回", false);
        graphics.setColor(0);
        for (int i = 0; i < GameWorld.equipOffset; ++i) {
            graphics.drawString(GameWorld.confirmLines[GameWorld.confirmIndex + i], 20, 80 + i * Screen.lineHeight, 20);
        }
    }
    
    public static void paintDialog(final Graphics g) {
        if (GameWorld.flickerPeriod == 17) {
            paintConfirm(g);
        }
        else if (GameWorld.flickerPeriod == 1) {
            GameWorld.instance.drawWorld(g);
        }
        drawFrame(g, (Screen.width - GameWorld.dialogWidth) / 2, (Screen.height - GameWorld.dialogHeight) / 2, GameWorld.dialogWidth, GameWorld.dialogHeight);
        final int n = Screen.width >> 1;
        final int n2 = (Screen.height - GameWorld.dialogHeight) / 2;
        g.setColor(16777215);
        for (int i = 0; i < GameWorld.dialogVisible; ++i) {
            if (GameWorld.state == 10) {
                g.drawString(GameWorld.dialogLines[GameWorld.bonusCount + i], n, n2 + 7 + i * Screen.lineHeight, 17);
            }
            else if (GameWorld.state == 11) {
                g.drawString(GameWorld.choiceLabels[GameWorld.bonusCount + i], n, n2 + 7 + i * Screen.lineHeight, 17);
            }
        }
    }
    
    private void paintEffects(final Graphics graphics) {
        if (this.animRunning) {
            AniData.draw(graphics, this.animFile, this.animSpeedA - GameWorld.cameraX, this.animSpeedB - GameWorld.cameraY, 0, this.animStep, false);
        }
        if (this.bossActive2) {
            // stacks the effect upwards in 64-pixel steps to the top of the view
            for (int i = (this.bossY - GameWorld.cameraY >> 6) + 1; i >= 0; --i) {
                AniData.draw(graphics, this.effectSprite2, this.bossX - GameWorld.cameraX, this.bossY - GameWorld.cameraY - (i << 6), 0, this.bossStep, false);
            }
            return;
        }
    }
    
    private void paintTalk(final Graphics graphics) {
        drawFrame(graphics, 0, Screen.height - this.lineScroll, Screen.width, this.lineScroll);
        if (this.lineScroll < this.headHeight) {
            return;
        }
        if (this.headIcon != null) {
            graphics.drawImage(this.headIcon, Screen.width, Screen.height, 40);
        }
        graphics.drawImage(GameWorld.nextImage, Screen.width - 28, Screen.height - 5 + Screen.frameTick / 3 % 2, 36);
        if (this.headName != null) {
            graphics.setColor(16777215);
            graphics.drawString(this.headName, 10, Screen.height - this.lineScroll + 7, 0);
        }
        graphics.setColor(16295936);
        for (int i = 0; i < this.talkVisibleCount; ++i) {
            final int n = this.lineCursor + i;
            graphics.drawString(this.headLines[n], 10, Screen.height - this.lineScroll + 7 + Screen.font.getHeight() + Screen.font.getHeight() * i, 0);
        }
    }
    
    public static void updateCamera() {
        GameWorld.cameraX = GameWorld.hero.posX - (GameWorld.hero.isFacingLeft() ? (2 * Screen.width / 3) : (Screen.width / 3));
        GameWorld.cameraY = GameWorld.hero.posY - (Screen.height / 3 << 1);
        if (GameWorld.cameraX < 0) {
            GameWorld.cameraX = 0;
        }
        else if (GameWorld.cameraX > GameWorld.map.mapWidth - GameWorld.gridSize) {
            GameWorld.cameraX = GameWorld.map.mapWidth - GameWorld.gridSize;
        }
        if (GameWorld.cameraY < 0) {
            GameWorld.cameraY = 0;
            return;
        }
        if (GameWorld.cameraY > GameWorld.map.mapHeight - GameWorld.viewHeight) {
            GameWorld.cameraY = GameWorld.map.mapHeight - GameWorld.viewHeight;
        }
    }
    
    private void loadPhase(final int n, final int n2, final String s, final String s2, final String s3) {
        if (n == 6) {
            if (n2 == 8) {
                final GameWorld gameWorld = this;
                (GameWorld.battleTwo = new Fighter(gameWorld, true)).flags = new boolean[] { true, true, true, true };
                GameWorld.battleTwo.setFireHeld(true);
                GameWorld.battleTwo.setPositionAndFacing(739, 365, 3);
                GameWorld.battleTwo.weaponLevel = 0;
                GameWorld.battleTwo.mainSkills = new Sprite[0];
                GameWorld.battleTwo.subSkills = new Sprite[0];
                int n3;
                if (GameWorld.pageOffset + 5 > 79) {
                    n3 = 79;
                }
                else {
                    n3 = GameWorld.pageOffset + 5;
                }
                final int n4 = Enemy.powerByLevel[n3] * 15 / 10 << 1;
                final int n5 = Enemy.attackByLevel[n3] * 15 / 10;
                final int n6 = Enemy.hpByLevel[n3] * 15 / 10 * 10 / 2;
                final int n7 = levelTier(n3) * 15 / 10 * 5;
                GameWorld.battleTwo.dropId = n4;
                GameWorld.battleTwo.baseAttack = n5;
                GameWorld.battleTwo.totalAttack = GameWorld.battleTwo.baseAttack;
                GameWorld.battleTwo.hp = n6;
                GameWorld.battleTwo.maxHp = n6;
                GameWorld.battleTwo.soulDropCount = n7;
                GraphicsUtil.debugLog("otherActor.npcDropSouls", new StringBuffer().append(GameWorld.battleTwo.soulDropCount).toString());
                gameWorld.registerActor(GameWorld.battleTwo);
                gameWorld.loadMenu(GameWorld.battleTwo);
                (GameWorld.battleThree = new Fighter(gameWorld, true)).visible = false;
                GameWorld.battleThree.soulDropped = true;
                GameWorld.battleThree.mode = 1;
                GameWorld.battleThree.flags = new boolean[] { true, true, true, true };
                GameWorld.battleThree.setFireHeld(true);
                GameWorld.battleThree.setPositionAndFacing(689, 365, 3);
                GameWorld.battleThree.weaponLevel = 0;
                GameWorld.battleThree.mainSkills = new Sprite[0];
                GameWorld.battleThree.subSkills = new Sprite[0];
                GameWorld.battleThree.baseAttack = n5;
                GameWorld.battleThree.totalAttack = n5;
                gameWorld.registerActor(GameWorld.battleThree);
                gameWorld.loadMenu(GameWorld.battleThree);
            }
            this.loadSlides(s2);
        }
        final String string = new StringBuffer("@").append(s3).append("Start").toString();
        final String string2 = new StringBuffer("@").append(s3).append("End").toString();
        final String readResource;
        if ((readResource = GraphicsUtil.readResource(s)) != null && !readResource.equals("")) {
            final int phaseStart;
            if ((phaseStart = readResource.indexOf("@phaseAllStart", 0)) == -1) {
                return;
            }
            final int phaseLineEnd = readResource.indexOf("\r\n", phaseStart);
            final String substring;
            if ((substring = readResource.substring(phaseLineEnd + 1, readResource.indexOf("@phaseAllEnd", phaseLineEnd))) != null && !substring.equals("")) {
                // the monster list of this phase lies between @<phase>Start and @<phase>End
                final int index = substring.indexOf(string, 0);
                final int index2 = substring.indexOf(string2, 0);
                final String substring2 = substring.substring(index + string.length() + 1, index2);
                final int index3;
                if ((index3 = substring2.indexOf("@count", 0)) == -1) {
                    return;
                }
                final int index4 = substring2.indexOf("=", index3);
                int lineEnd = substring2.indexOf("\r\n", index4);
                final int int1 = Integer.parseInt(substring2.substring(index4 + 1, lineEnd));
                int level = 0;
                switch (n) {
                    case 1: {
                        level = GameWorld.hero.level - Fighter.sharedCount + 5;
                        break;
                    }
                    case 2: {
                        level = GameWorld.hero.level - Fighter.sharedCount - 30;
                        break;
                    }
                    case 3: {
                        level = GameWorld.hero.level - Fighter.sharedCount - 20;
                        break;
                    }
                    case 4: {
                        level = GameWorld.hero.level - Fighter.sharedCount - 10;
                        break;
                    }
                    case 5: {
                        level = GameWorld.hero.level - Fighter.sharedCount;
                        break;
                    }
                    case 6: {
                        level = GameWorld.hero.level - Fighter.sharedCount + 5;
                        break;
                    }
                    case 7: {
                        level = GameWorld.hero.level - Fighter.sharedCount + 10;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final int mobLevel;
                GameWorld.pageOffset = mobLevel = level <= 0 ? 1 : level > 79 ? 79 : level;
                this.actors = new Enemy[int1];
                for (int i = 0; i < this.actors.length; ++i) {
                    final int idPos = substring2.indexOf("=", substring2.indexOf("@id", substring2.indexOf("@mon|", lineEnd)));
                    final int int2 = Integer.parseInt(substring2.substring(idPos + 1, substring2.indexOf("|", idPos)));
                    final int mxPos = substring2.indexOf("=", substring2.indexOf("@mx", idPos));
                    final int int3 = Integer.parseInt(substring2.substring(mxPos + 1, substring2.indexOf("|", mxPos)));
                    final int myPos = substring2.indexOf("=", substring2.indexOf("@my", mxPos));
                    final int int4 = Integer.parseInt(substring2.substring(myPos + 1, substring2.indexOf("|", myPos)));
                    final int leftPos = substring2.indexOf("=", substring2.indexOf("@left", myPos));
                    final int int5 = Integer.parseInt(substring2.substring(leftPos + 1, substring2.indexOf("|", leftPos)));
                    final int rightPos = substring2.indexOf("=", substring2.indexOf("@right", leftPos));
                    lineEnd = substring2.indexOf("\r\n", rightPos);
                    final int int6 = Integer.parseInt(substring2.substring(rightPos + 1, lineEnd));
                    this.actors[i] = new Enemy(this, (byte)(int2 % 10));
                    byte b;
                    if (int2 < 10) {
                        b = Enemy.normalScale[int2];
                    }
                    else {
                        this.actors[i].canAttack = true;
                        b = Enemy.eliteScale[int2 % 10];
                    }
                    EffectFactory.getInstance().attach(this.actors[i], int2 % 10, Enemy.animIds[int2 % 10]);
                    this.actors[i].spawn(int3, int4, int5, int6, 0, 0);
                    final int n10 = Enemy.powerByLevel[mobLevel] * b / 10 << 1;
                    final int n11 = Enemy.attackByLevel[mobLevel] * b / 10;
                    final int n12 = Enemy.hpByLevel[mobLevel] * b / 10;
                    int n13;
                    if (mobLevel < 20) {
                        n13 = levelTier(mobLevel);
                    }
                    else {
                        n13 = levelTier(mobLevel) * b / 10;
                    }
                    this.actors[i].hp = n12;
                    this.actors[i].gold = n12;
                    this.actors[i].scoreValue = n11;
                    this.actors[i].bonusValue = n10;
                    this.actors[i].particleCount = n13;
                }
                System.gc();
                return;
            }
            return;
        }
    }

}

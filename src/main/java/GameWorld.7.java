import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld implements Drawable {

    public static GameWorld instance;
    public static byte state;
    private static final byte LOADING = 2;
    public static int viewHeight;
    public static MapRenderer map;
    public static Fighter hero;
    private Effect[] effects;
    private static OscillatingSprite[] bullets;
    private Sprite2[] enemies;
    private Spawner[] bullets2;
    private TreasureBox[] hazards;
    private Vector activeSprites;
    private static Image bannerImage;
    public static Image bgImage;
    private static Image edgeImage;
    private static Image fillImage;
    public boolean[] flags;
    public static String[] labels;
    private static String[] loadText;
    public static Vector activeTriggers;
    public static int subStage;
    public static Image buttonImage;
    public static final byte EVENT03 = 17;
    public static byte flickerPeriod;
    private int headHeight;
    private int lineCursor;
    private int talkVisibleCount;
    private boolean talkActive;
    private String[] textLines;
    private int boxHeight;
    private int boxTargetHeight;
    private Renderable[] tempArray;
    private Bounds attackPos;
    private Bounds cacheB;
    private Bounds cacheC;
    private static int loadProgress;
    private static int loadLength;

    // Reads the "@slideNStart ... @slideNEnd" block for the current sub stage and sets up one token per slide entry.
    private void loadSlides(String sceneDir) {
        String slideData;
        if ((slideData = GraphicsUtil.readResource(new StringBuffer(String.valueOf(sceneDir)).append("/slide.sl").toString())).equals("")
                || slideData == null) {
            return;
        }
        Image slideImage = GraphicsUtil.loadImageIfNull((Image) null, "/map/6/slide.png");
        String startTag = new StringBuffer("@slide").append(subStage).append("Start").toString();
        String endTag = new StringBuffer("@slide").append(subStage).append("End").toString();
        int startIndex;
        if ((startIndex = slideData.indexOf(startTag, 0)) == -1) {
            return;
        }
        int endIndex = slideData.indexOf(endTag, 0);
        int countIndex;
        String block = slideData.substring(startIndex + startTag.length() + 1, endIndex);
        countIndex = block.indexOf("@count", 0);
        int eqIndex = block.indexOf("=", countIndex);
        int slideCount = Integer.parseInt(block.substring(eqIndex + 1, block.indexOf("\r\n", eqIndex)));
        for (int i = 0; i < slideCount; i++) {
            int xEq = block.indexOf("=", block.indexOf("@sx", block.indexOf("@slide|", eqIndex)));
            int sx = Integer.parseInt(block.substring(xEq + 1, block.indexOf("|", xEq)));
            int yEq = block.indexOf("=", block.indexOf("@sy", xEq));
            int sy = Integer.parseInt(block.substring(yEq + 1, block.indexOf("|", yEq)));
            int numEq = block.indexOf("=", block.indexOf("@sNum", yEq));
            int sNum = Integer.parseInt(block.substring(numEq + 1, block.indexOf("|", numEq)));
            int dirEq = block.indexOf("=", block.indexOf("@sDir", numEq));
            int sDir = Integer.parseInt(block.substring(dirEq + 1, block.indexOf("|", dirEq)));
            int numEq2 = block.indexOf("=", block.indexOf("@sNum", dirEq));
            int sNum2 = Integer.parseInt(block.substring(numEq2 + 1, block.indexOf("|", numEq2)));
            int dirEq2 = block.indexOf("=", block.indexOf("@sDir", numEq2));
            int sDir2 = Integer.parseInt(block.substring(dirEq2 + 1, block.indexOf("|", dirEq2)));
            int numEq3 = block.indexOf("=", block.indexOf("@sNum", dirEq2));
            int sNum3 = Integer.parseInt(block.substring(numEq3 + 1, block.indexOf("|", numEq3)));
            eqIndex = block.indexOf("=", block.indexOf("@sDir", numEq3));
            int sDir3 = Integer.parseInt(block.substring(eqIndex + 1, block.indexOf("\r\n", eqIndex)));
            obtainToken((byte) 0).configure(slideImage, sx, sy, sNum, sDir, sNum2,
                    sDir2, sNum3, sDir3);
        }
    }

    public final Sprite2 addPane(int kind) {
        Sprite2[] tmp = enemies;
        enemies = new Sprite2[tmp.length + 1];
        System.arraycopy(tmp, 0, enemies, 0, tmp.length);
        enemies[tmp.length] = new Sprite2((byte) kind);
        return enemies[tmp.length];
    }

    public final Spawner addPoint(int x, int y) {
        Spawner[] tmp = this.bullets2;
        this.bullets2 = new Spawner[tmp.length + 1];
        System.arraycopy(tmp, 0, this.bullets2, 0, tmp.length);
        this.bullets2[tmp.length] = new Spawner(x, y);
        return this.bullets2[tmp.length];
    }

    public final TreasureBox addMarker(int x, int y) {
        TreasureBox[] tmp = this.hazards;
        this.hazards = new TreasureBox[tmp.length + 1];
        System.arraycopy(tmp, 0, this.hazards, 0, tmp.length);
        this.hazards[tmp.length] = new TreasureBox(x, y);
        return this.hazards[tmp.length];
    }

    // Reuses an inactive effect of the given kind, otherwise grows the pool by one.
    public final Effect findOrAddCell(byte kind) {
        for (int i = this.effects.length - 1; i >= 0; --i) {
            if (!this.effects[i].active && this.effects[i].kind == kind) {
                return this.effects[i];
            }
        }

        this.tempArray = this.effects;
        this.effects = new Effect[this.tempArray.length + 1];
        System.arraycopy(this.tempArray, 0, this.effects, 0, this.tempArray.length);
        this.effects[this.tempArray.length] = new Effect(kind);
        return this.effects[this.tempArray.length];
    }

    private void clearCells() {
        if (this.effects != null && this.effects.length > 0) {
            for (int i = 0; i < this.effects.length; ++i) {
                AniData.clear((AniData) null);
            }

            this.effects = null;
            this.effects = new Effect[0];
            System.gc();
        }
    }

    private OscillatingSprite obtainToken(byte type) {
        for (int i = bullets.length - 1; i >= 0; --i) {
            if (!bullets[i].active && bullets[i].type == 0) {
                return bullets[i];
            }
        }

        tempArray = bullets;
        bullets = new OscillatingSprite[tempArray.length + 1];
        System.arraycopy(tempArray, 0, bullets, 0, tempArray.length);
        bullets[tempArray.length] = new OscillatingSprite((byte) 0);
        return bullets[tempArray.length];
    }

    private Ghost getOrAddLayer(int layer, int x, int y, int z) {
        if (activeSprites == null) {
            activeSprites = new Vector<>();
        }

        for (int i = 0; i < activeSprites.size(); i++) {
            Ghost ghost;
            if ((ghost = (Ghost) activeSprites.elementAt(i)).layer == layer) {
                return ghost;
            }
        }

        Ghost ghost = new Ghost(this, layer, x, y, z);
        activeSprites.addElement(ghost);
        return (Ghost) activeSprites.elementAt(activeSprites.size() - 1);
    }

    private Ghost findLayer(int layer) {
        if (activeSprites == null) {
            return null;
        }

        for (int i = 0; i < activeSprites.size(); i++) {
            Ghost ghost;
            if ((ghost = (Ghost) activeSprites.elementAt(i)).layer == layer) {
                return ghost;
            }
        }

        return null;
    }

    private boolean removeLayer(int layer) {
        if (activeSprites == null) {
            return true;
        }

        for (int i = 0; i < activeSprites.size(); i++) {
            Ghost ghost;
            if ((ghost = (Ghost) activeSprites.elementAt(i)).layer == layer) {
                activeSprites.removeElementAt(i);
                return true;
            }
        }

        return false;
    }

    private void setupText(String text) {
        talkActive = true;
        boxHeight = 24;
        boxTargetHeight = 10 + Screen.font.getHeight() << 1;
        textLines = GraphicsUtil.wrapText(text, Screen.font, Screen.width - 20);
        headHeight = Screen.font.getHeight() * 3 + 14;
        lineCursor = 0;
        if (textLines.length > 2) {
            talkVisibleCount = 2;
        } else {
            talkVisibleCount = textLines.length;
        }
    }

    private void drawText(Graphics graphics) {
        drawFrame(graphics, 0, Screen.height - boxHeight, Screen.width, boxHeight);
        if (boxHeight < boxTargetHeight) {
            boxHeight += 8;
            if (boxHeight > boxTargetHeight) {
                boxHeight = boxTargetHeight;
            }
        } else {
            if (Screen.isKeyPressed(2, false, false)) {
                if (lineCursor < textLines.length - talkVisibleCount) {
                    lineCursor++;
                } else {
                    lineCursor = textLines.length - talkVisibleCount;
                }
            } else if (Screen.isKeyPressed(1, false, false)) {
                lineCursor--;
                if (lineCursor < 0) {
                    lineCursor = 0;
                }
            }
            graphics.setColor(16295936);
            graphics.setColor(16295936);
            for (int i = 0; i < talkVisibleCount; i++) {
                int line = lineCursor + i;
                graphics.drawString(textLines[line], 10, Screen.height - boxTargetHeight + 10 + i * Screen.font.getHeight(), 0);
            }
        }
    }

    private static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            return;
        }
        GraphicsUtil.resetClip(graphics);
        int color = graphics.getColor();
        graphics.setColor(1184274);
        if (flickerPeriod == EVENT03) {
            GraphicsUtil.fillRectWithColor(graphics, 0, x, y, width, height);
        } else {
            GraphicsUtil.tileFill(graphics, bannerImage, x, y, width, height);
        }
        if (height < edgeImage.getHeight()) {
            return;
        }
        if (width < edgeImage.getWidth() << 1) {
            return;
        }
        int hCount = (width - (edgeImage.getWidth() << 1)) / fillImage.getWidth();
        int hRest = (width - (edgeImage.getWidth() << 1)) % fillImage.getWidth();
        int vCount = (height - (edgeImage.getHeight() << 1)) / fillImage.getWidth();
        int vRest = (height - (edgeImage.getHeight() << 1)) % fillImage.getWidth();
        int left = x;
        int top = y;
        int innerX = x + edgeImage.getWidth();
        int h;
        for (h = 0; h < hCount; h++) {
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), 0, innerX + h * fillImage.getWidth(), y, 0);
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), 3, innerX + h * fillImage.getWidth(),
                    y + height - fillImage.getHeight(), 0);
        }
        if (hRest > 0) {
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, hRest, fillImage.getHeight(), 0, innerX + h * fillImage.getWidth(), y, 0);
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, hRest, fillImage.getHeight(), 3, innerX + h * fillImage.getWidth(), y + height - fillImage.getHeight(), 0);
        }
        int leftEdge = left;
        int innerY = y + edgeImage.getHeight();
        int v;
        for (v = 0; v < vCount; v++) {
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), 6, leftEdge, innerY + v * fillImage.getWidth(), 0);
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), 5, leftEdge + width - fillImage.getHeight(),
                    innerY + v * fillImage.getWidth(), 0);
        }
        if (vRest > 0) {
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, vRest, fillImage.getHeight(), 6, leftEdge, innerY + v * fillImage.getWidth(), 0);
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, vRest, fillImage.getHeight(), 5, leftEdge + width - fillImage.getHeight(), innerY + v * fillImage.getWidth(), 0);
        }
        int topEdge = top;
        GraphicsUtil.drawRegionSafe(graphics, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 0, leftEdge, topEdge, 0);
        GraphicsUtil.drawRegionSafe(graphics, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 2, leftEdge + width - edgeImage.getWidth(), topEdge, 0);
        GraphicsUtil.drawRegionSafe(graphics, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 1, leftEdge, topEdge + height - edgeImage.getHeight(), 0);
        GraphicsUtil.drawRegionSafe(graphics, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 3, leftEdge + width - edgeImage.getWidth(),
                topEdge + height - edgeImage.getHeight(), 0);
        graphics.setColor(color);
    }

    public final Sprite obtainFirstToken(byte type, Fighter hero) {
        for (int i = hero.mainSkills.length - 1; i >= 0; i--) {
            if (!hero.mainSkills[i].alive && hero.mainSkills[i].type == type) {
                hero.mainSkills[i].alive = true;
                return hero.mainSkills[i];
            }
        }

        tempArray = hero.mainSkills;
        hero.mainSkills = new Sprite[tempArray.length + 1];
        System.arraycopy(tempArray, 0, hero.mainSkills, 0, tempArray.length);
        hero.mainSkills[tempArray.length] = new Sprite(type);
        return hero.mainSkills[tempArray.length];
    }

    public final Sprite obtainSecondToken(byte type, Fighter hero) {
        for (int i = hero.subSkills.length - 1; i >= 0; i--) {
            if (!hero.subSkills[i].alive && hero.subSkills[i].type == type) {
                hero.subSkills[i].alive = true;
                return hero.subSkills[i];
            }
        }

        tempArray = hero.subSkills;
        hero.subSkills = new Sprite[tempArray.length + 1];
        System.arraycopy(tempArray, 0, hero.subSkills, 0, tempArray.length);
        hero.subSkills[tempArray.length] = new Sprite(type);
        System.out.println(new StringBuffer("right_Big_Skills.length ======== ").append(hero.subSkills.length).toString());
        return hero.subSkills[tempArray.length];
    }

    public final void release() {
        this.map = null;
        this.hero = null;
        this.attackPos = null;
        this.cacheB = null;
        this.cacheC = null;
        this.tempArray = null;
        this.instance = null;
        System.gc();
    }

    private static void drawLoadBar(Graphics graphics) {
        GraphicsUtil.resetClip(graphics);
        GraphicsUtil.fillScreen(graphics, 0);
        graphics.setColor(16777215);
        graphics.drawRect(10, Screen.height - 20, Screen.width - 20, 8);
        graphics.fillRect(12, Screen.height - 18, Screen.width - 23, 5);
        graphics.setColor(16711680);
        graphics.fillRect(12, Screen.height - 18, (Screen.width - 23) * loadProgress / loadLength, 5);
        graphics.setColor(16777215);
        if (loadText != null) {
            int y = Screen.height / 2 - loadText.length * Screen.lineHeight / 2;
            for (int i = 0; i < loadText.length; i++) {
                graphics.drawString(loadText[i], (Screen.width - Screen.font.stringWidth(loadText[i])) / 2, y, 0);
                y += Screen.lineHeight;
            }
        }
    }

    public static void advanceLoad(int amount, boolean isLast) {
        if (state != LOADING) {
            loadLength = 100;
            loadProgress = 0;
            state = LOADING;
            if (labels != null) {
                String text;
                loadText = GraphicsUtil.wrapText(text = labels[GraphicsUtil.randomBelow(labels.length)], Screen.font, Screen.width - 10);
            }
            Screen.repaintNow();
        }
        loadProgress += amount;
        GraphicsUtil.debugLog("loadBarIndex", new StringBuffer("loadBarIndex").append(loadProgress).toString());
        GraphicsUtil.debugLog("isLast", new StringBuffer("isLast").append(isLast).toString());
        GraphicsUtil.debugLog("loadBarLength", new StringBuffer("loadBarLength").append(loadLength).toString());
        if (isLast) {
            while (loadProgress < loadLength) {
                if (++loadProgress > loadLength) {
                    loadProgress = loadLength;
                }
                Screen.repaintNow();
            }
        } else {
            if (loadProgress > loadLength) {
                loadProgress = loadLength;
            }
            Screen.repaintNow();
        }
    }
}

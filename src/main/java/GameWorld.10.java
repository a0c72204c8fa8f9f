import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld implements Drawable {
    public static GameWorld instance;
    public static byte state;
    public static int cameraX, cameraY;
    public static int gridSize;
    public static int viewHeight;
    public static MapRenderer map;
    public static Fighter hero;
    private static Fighter battleTwo;
    private static Fighter battleThree;
    private Effect[] effects;
    private Actor[] actors;
    private static OscillatingSprite[] bullets;
    private Sprite2[] enemies;
    private Spawner[] bullets2;
    private SceneObject[] actors2;
    private TreasureBox[] hazards;
    public static byte[][] frameCounts = {{16}, {14}, {14}, {7}, {13}, {12}, {20}};
    private Vector activeSprites;
    private Image background;
    private Image iconStrip;
    private Image popupIcon;
    private Image backImage;
    private Image pendingImage;
    private static Image bannerImage;
    private static Image groundImage;
    private static Image digitFont;
    public static Image bgImage;
    private Image healthBarFill;
    private Image energyBarFill;
    private Image gaugeFill;
    private Image lifeIcon;
    public static String itemRemovedText = "已删除道具";
    public static String label = "已删除箱子";
    public boolean[] flags;
    public static boolean paused;
    private static boolean bossActive;
    private boolean canRevive;
    private static boolean criticalHit;
    public static String[] labels;
    public static Vector activeTriggers;
    public static Vector hitAreas;
    public static Vector messages = new Vector();
    public static int stage2;
    public static int subStage;
    private static Image[] flashFrames;
    private static AniData animatedSprite;
    public static Image bigWorldImage;
    public boolean hasBoss;
    public long elapsedTime;
    public static String[] menuLabels;
    public static String titleText;
    public static String subtitleText;
    public static String aboutText;
    private int scrollX;
    private int scrollY;
    private int frameTick;
    private int iconWidth = 22, iconHeight = 21;
    private int iconFrame;
    private boolean iconAnimating;
    private long lastTime;
    private int popupX;
    private int popupY;
    private byte popupTick;
    private byte flashTick;
    private int lastTargetX;
    private int lastTargetY;
    private int bgFrame;
    private int velocityX;
    private int velocityY;
    private int floatX;
    private int floatY;
    public Entity entity;
    public boolean needsRedraw;
    private int animFrame;
    private boolean animating;
    boolean dirty;
    long lastTick;
    private boolean overlayVisible;

    private void drawWorld(Graphics graphics) {
        if (map == null) {
            return;
        }
        map.paint(graphics);
        if (overlayVisible) {
            drawBackground(graphics);
        }
        if (hasBoss) {
            hero.updateRage();
            if ((System.currentTimeMillis() - elapsedTime) / 1000 <= 20) {
                drawBackground(graphics);
            } else {
                hasBoss = false;
            }
        }
        if (stage2 == 7) {
            drawLayers(graphics);
        }
        map.paintTiles(graphics);
        for (int i = enemies.length - 1; i >= 0; i--) {
            enemies[i].draw(graphics);
        }
        for (int i = bullets.length - 1; i >= 0; i--) {
            bullets[i].draw(graphics);
        }
        for (int i = bullets2.length - 1; i >= 0; i--) {
            if (bullets2[i].visible) {
                bullets2[i].render(graphics);
            }
        }
        for (int i = 0; i < hazards.length; i++) {
            if (hazards[i].enabled) {
                hazards[i].render(graphics);
            }
        }
        hero.draw(graphics);
        if (battleTwo != null) {
            battleTwo.draw(graphics);
        }
        if (battleThree != null) {
            battleThree.draw(graphics);
        }
        if (stage2 != 7) {
            drawLayers(graphics);
        }
        if ((stage2 == 1 || stage2 == 7) && activeSprites != null) {
            for (int index = 0; index < activeSprites.size(); index++) {
                Ghost ghost;
                if ((ghost = (Ghost) activeSprites.elementAt(index)).kind == 6 || ghost.kind == 7) {
                    if (ghost.leftHand != null) {
                        ghost.leftHand.draw(graphics);
                    }
                    if (ghost.rightHand != null) {
                        ghost.rightHand.draw(graphics);
                    }
                }
            }
        }
        if (animating) {
            AniData.draw(graphics, Effect.specialFrames, hero.getBoxLeft() - cameraX, hero.getBoxTop() - cameraY, 0, animFrame, false);
        }
        for (int i = actors.length - 1; i >= 0; i--) {
            if (actors[i].active) {
                actors[i].paint(graphics);
            }
        }
        for (int i = 0; i < messages.size(); i++) {
            ((FloatingNumber) messages.elementAt(i)).render(graphics);
        }
        for (int i = 0; i < hero.mainSkills.length; i++) {
            hero.mainSkills[i].draw(graphics);
        }
        for (int i = 0; i < hero.subSkills.length; i++) {
            hero.subSkills[i].draw(graphics);
        }
        if (stage2 == 6 && subStage == 8) {
            for (int i = 0; i < battleTwo.mainSkills.length; i++) {
                battleTwo.mainSkills[i].draw(graphics);
            }
            for (int i = 0; i < battleTwo.subSkills.length; i++) {
                battleTwo.subSkills[i].draw(graphics);
            }
            for (int i = 0; i < battleThree.mainSkills.length; i++) {
                battleThree.mainSkills[i].draw(graphics);
            }
            for (int i = 0; i < battleThree.subSkills.length; i++) {
                battleThree.subSkills[i].draw(graphics);
            }
        }
        for (int i = 0; i < actors2.length; i++) {
            if (actors2[i] != null) {
                actors2[i].paint(graphics);
            }
        }
        for (int i = effects.length - 1; i >= 0; i--) {
            effects[i].paint(graphics);
        }
        graphics.drawImage(background, 0, 0, '\u0000');
        AniData.draw(graphics, animatedSprite, 8, background.getHeight() + 20, 0, (Screen.tick / 2) % AniData.getFrameCount(animatedSprite, 0), false);
        graphics.setColor(0xFF);
        graphics.drawString(new StringBuffer("x ").append(hero.soulScore).toString(), 20, background.getHeight() + 20, 36);
        GraphicsUtil.drawRegionSafe(graphics, iconStrip, iconFrame * iconWidth, 0, iconWidth, iconHeight, 0, 4, 2, 0);
        graphics.drawImage(groundImage, 0, Screen.height, 36);
        GraphicsUtil.drawRegionSafe(graphics, healthBarFill, 0, 0, hero.hp * 36 / hero.maxLife, 4, 0, 33, 9, 0);
        GraphicsUtil.drawRegionSafe(graphics, energyBarFill, 0, 0, hero.mp * 36 / hero.maxMagic, 4, 0, 33, 18, 0);
        // At full rage the icons blink on alternate ticks
        if (hero.rageLevel < 5) {
            for (int i = 0; i < hero.rageLevel; i++) {
                GraphicsUtil.drawImageFrame(graphics, lifeIcon, 30 + i * 6, 25, 8, 4, 0);
            }
        } else if (Screen.tick % 2 == 0) {
            for (int i = 0; i < hero.rageLevel; i++) {
                GraphicsUtil.drawImageFrame(graphics, lifeIcon, 30 + i * 6, 25, 8, 4, 1);
            }
        } else {
            for (int i = 0; i < hero.rageLevel; i++) {
                GraphicsUtil.drawImageFrame(graphics, lifeIcon, 30 + i * 6, 25, 8, 4, 0);
            }
        }
        GraphicsUtil.drawRegionSafe(graphics, gaugeFill, 0, 0, hero.exp * 42 / hero.expToNext, 2, 0, 14, 32, 0);
        GraphicsUtil.drawRegionSafe(graphics, iconStrip, iconFrame * iconWidth, 0, iconWidth, iconHeight, 0, 4, 2, 0);
        if (iconAnimating) {
            if (iconFrame < 3) {
                iconFrame++;
            } else {
                iconFrame = hero.weaponType + 4;
                iconAnimating = false;
            }
        }
        AniData.draw(graphics, Fighter.backdropAnim, floatX - cameraX, floatY - cameraY, 0, bgFrame, false);
        if (++bgFrame > AniData.getFrameCount(Fighter.backdropAnim, 0) - 1) {
            bgFrame = 0;
        }
        // The floating sprite eases toward a point above and beside the hero
        int targetY = hero.posY - 50;
        int targetX = hero.isFacingLeft() ? hero.posX + 20 : hero.posX - 20;
        if (floatX < targetX - 20) {
            velocityX++;
        } else if (floatX > targetX + 20) {
            velocityX--;
        }
        if (floatY < targetY - 10) {
            velocityY += 2;
        } else if (floatY > targetY + 10) {
            velocityY -= 2;
        }
        if (velocityX > 8) {
            velocityX = 8;
        } else if (velocityX < -8) {
            velocityX = -8;
        }
        if (velocityY > 10) {
            velocityY = 10;
        } else if (velocityY < -10) {
            velocityY = -10;
        }
        floatX += velocityX;
        floatY += velocityY;
        if (floatX > targetX && velocityX > 0) {
            floatX = targetX;
            velocityX = 0;
        } else if (floatX < targetX && velocityX < 0) {
            floatX = targetX;
            velocityX = 0;
        }
        if (lastTargetX == targetX) {
            if (velocityX > 2) {
                velocityX -= 2;
            } else if (velocityX < -2) {
                velocityX += 2;
            }
        }
        lastTargetX = targetX;
        if (floatY > targetY && velocityY > 0) {
            floatY = targetY;
            velocityY = 0;
        } else if (floatY < targetY && velocityY < 0) {
            floatY = targetY;
            velocityY = 0;
        }
        if (lastTargetY == targetY) {
            if (velocityY > 2) {
                velocityY--;
            } else if (velocityY < -2) {
                velocityY++;
            }
        }
        lastTargetY = targetY;
        if (Screen.debugMode) {
            if (activeTriggers != null) {
                for (int index = 0; index < activeTriggers.size(); index++) {
                    BonusItem bonus = (BonusItem) activeTriggers.elementAt(index);
                    graphics.setColor(0xFF0000);
                    graphics.drawRect(bonus.bounds.x - cameraX, bonus.bounds.y - cameraY, bonus.bounds.width, bonus.bounds.height);
                }
            }
            if (hitAreas != null) {
                for (int index = 0; index < hitAreas.size(); index++) {
                    Bounds box = (Bounds) hitAreas.elementAt(index);
                    graphics.setColor(0xFF0000);
                    graphics.drawRect(box.x - cameraX, box.y - cameraY, box.width, box.height);
                }
            }
        }
        paintEffects(graphics);
        // Vertical health bar at the right edge for the current boss
        if (stage2 == 6 && subStage == 8 && bossActive) {
            if (battleTwo.visible) {
                int barHeight = Screen.height - 60;
                graphics.setColor(0);
                graphics.drawRect(Screen.width - 20, 30, 12, barHeight);
                int filled = (barHeight - 2) * battleTwo.hp / battleTwo.maxHp;
                graphics.setColor(0xFF0000);
                graphics.fillRect(Screen.width - 19, 31 + (barHeight - 2 - filled), 11, filled);
            }
        } else if (activeSprites != null && activeSprites.size() != 0 && ((Ghost) activeSprites.elementAt(0)).active && ((Ghost) activeSprites.elementAt(0)).attacking && !((Ghost) activeSprites.elementAt(0)).dying) {
            int barHeight = Screen.height - 60;
            graphics.setColor(0);
            graphics.drawRect(Screen.width - 20, 30, 12, barHeight);
            int filled = (barHeight - 2) * ((Ghost) activeSprites.elementAt(0)).health / ((Ghost) activeSprites.elementAt(0)).maxHealth;
            graphics.setColor(0xFF0000);
            graphics.fillRect(Screen.width - 19, 31 + (barHeight - 2 - filled), 11, filled);
        }
        // Combo counter, drawn digit by digit right-aligned
        if (hero.comboTimer > 0) {
            hero.comboTimer--;
            graphics.drawImage(popupIcon, Screen.width - instance.popupIcon.getWidth(), 35, 20);
            instance.popupX = Screen.width - 40;
            instance.popupY = 35;
            popupTick++;
            if (hero.comboCount < 10) {
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 21 + 3, popupY - 9, 21, 29, hero.comboCount);
            } else if (hero.comboCount >= 10 && hero.comboCount < 100) {
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 42, popupY - 9, 21, 29, hero.comboCount / 10);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 21 - 42, popupY - 9, 21, 29, hero.comboCount % 10);
            } else if (hero.comboCount >= 100 && hero.comboCount < 1000) {
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 63, popupY - 9, 21, 29, hero.comboCount / 100);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 21 - 63, popupY - 9, 21, 29, hero.comboCount % 100 / 10);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 42 - 63, popupY - 9, 21, 29, hero.comboCount % 10);
            } else {
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 21 - 84, popupY - 9, 21, 29, hero.comboCount / 1000);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 84, popupY - 9, 21, 29, hero.comboCount % 1000 / 100);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 21 - 84, popupY - 9, 21, 29, hero.comboCount % 1000 % 100 / 10);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 42 - 84, popupY - 9, 21, 29, hero.comboCount % 10);
            }
            if (hero.comboTimer <= 0) {
                hero.comboCount = 0;
                hero.clearComboCounts();
            }
        }
        // Flash frame mirrored into all four screen corners
        if (criticalHit) {
            GraphicsUtil.drawRegionSafe(graphics, flashFrames[flashTick % 2], 0, 0, flashFrames[flashTick % 2].getWidth(), flashFrames[flashTick % 2].getHeight(), 0, 0, 0, 0);
            GraphicsUtil.drawRegionSafe(graphics, flashFrames[flashTick % 2], 0, 0, flashFrames[flashTick % 2].getWidth(), flashFrames[flashTick % 2].getHeight(), 2, Screen.width - flashFrames[flashTick % 2].getWidth(), 0, 0);
            GraphicsUtil.drawRegionSafe(graphics, flashFrames[flashTick % 2], 0, 0, flashFrames[flashTick % 2].getWidth(), flashFrames[flashTick % 2].getHeight(), 1, 0, Screen.height - flashFrames[flashTick % 2].getHeight(), 0);
            GraphicsUtil.drawRegionSafe(graphics, flashFrames[flashTick % 2], 0, 0, flashFrames[flashTick % 2].getWidth(), flashFrames[flashTick % 2].getHeight(), 3, Screen.width - flashFrames[flashTick % 2].getWidth(), Screen.height - flashFrames[flashTick % 2].getHeight(), 0);
            flashTick++;
            if (flashTick >= flashFrames.length) {
                Screen.transitionDelay = 180;
            }
            if (flashTick >= flashFrames.length << 1) {
                flashTick = 0;
                criticalHit = false;
                if (canRevive) {
                    if (System.currentTimeMillis() - lastTime >= 2500L) {
                        Screen.transitionDelay = 80;
                    }
                } else {
                    Screen.transitionDelay = 80;
                    if (GameMidlet.musicOn) {
                        Fighter.requestShake(2, 3);
                    }
                }
            }
        }
        if (stage2 == 7) {
            if (frameTick < 53) {
                frameTick++;
            } else {
                frameTick = 0;
            }
            scrollX += 4;
            scrollY -= 4;
            if (scrollX > 128) {
                scrollX = 4;
            }
            if (scrollY < 0) {
                scrollY = 60;
            }
            GraphicsUtil.tileFillExact(graphics, pendingImage, -scrollX, -scrollY, Screen.width + scrollX, viewHeight + scrollY);
            // Spotlight around the hero: everything outside an 80x80 window is blacked out
            if (frameTick < 40) {
                int drawX = hero.getBoxLeft() - 40 - cameraX;
                int drawY = hero.posY - 68 - cameraY;
                graphics.drawImage(backImage, drawX, drawY, 0);
                GraphicsUtil.drawRegionSafe(graphics, backImage, 0, 0, 40, 40, 2, drawX + 80, drawY, 24);
                GraphicsUtil.drawRegionSafe(graphics, backImage, 0, 0, 40, 40, 3, drawX + 80, drawY + 80, 40);
                GraphicsUtil.drawRegionSafe(graphics, backImage, 0, 0, 40, 40, 1, drawX, drawY + 80, 36);
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.width, drawY);
                graphics.fillRect(0, drawY + 80, Screen.width, viewHeight - drawY - 80);
                graphics.fillRect(0, drawY, drawX, 80);
                graphics.fillRect(drawX + 80, drawY, Screen.width - drawX - 80, 80);
            }
        }
        if (state == 3) {
            paintTalk(graphics);
        }
        drawIntroPanels(graphics);
        if (hero.canRevive() && !canRevive) {
            GraphicsUtil.fillScreen(graphics, 0);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("你已经死亡。", Screen.width >> 1, Screen.height >> 1, 17);
            graphics.drawString("返回主菜单", Screen.width, Screen.height, 40);
        }
        if (Screen.debugMode) {
            graphics.setColor(0);
            graphics.fillRect(Screen.width - 50, 0, 50, 20);
            graphics.setColor(0xFF0000);
            graphics.drawString(new StringBuffer().append(subStage).toString(), Screen.width - 30, 0, 20);
            graphics.setColor(0xFFFF);
            if (hero != null) {
                graphics.drawString(new StringBuffer("ax = ").append(hero.posX).toString(), 0, 70, 0);
                graphics.drawString(new StringBuffer("ay = ").append(hero.posY).toString(), 0, 70 + Screen.lineHeight, 0);
            }
            graphics.setColor(0xFFFF00);
            graphics.drawLine(0, Screen.pointerY - cameraY, Screen.width, Screen.pointerY - cameraY);
            graphics.drawLine(Screen.pointerX - cameraX, 0, Screen.pointerX - cameraX, Screen.height);
            graphics.setColor(0xFF0000);
            graphics.drawString(new StringBuffer("x = ").append(Screen.pointerX).toString(), Screen.pointerX - cameraX + 2, Screen.pointerY - cameraY + 2, 0);
            graphics.drawString(new StringBuffer("y = ").append(Screen.pointerY).toString(), Screen.pointerX - cameraX + 2, Screen.pointerY - cameraY + 2 + Screen.lineHeight, 0);
        }
        ScreenTransition.render(graphics);
    }
}

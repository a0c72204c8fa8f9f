import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game world: per-frame updates of actors, hit checks and battle, floating numbers,
// event triggers and the animated background.
public final class GameWorld implements Drawable {
    public static int cameraX;
    public static Fighter player;
    private static Fighter battleTwo;
    private static Fighter battleThree;
    private Enemy[] actors;
    private static OscillatingSprite[] bullets;
    private Spawner[] bullets2;
    private TreasureBox[] hazards;
    private Vector activeSprites;
    public static Image bgImage;
    public boolean[] flags;
    public static boolean paused;
    private static boolean bossActive;
    private boolean canRevive;
    private static boolean criticalHit;
    public static Vector activeTriggers;
    public static Vector hitAreas;
    public static Vector messages = new Vector<>();
    public static int stage2;
    public static int subStage;
    private static Image[] frameImages;
    private byte dropTimer;
    public static String[] stageNames;
    public static String[] stageDescs;
    public static String elementName;
    public static String mapName;
    public static String skillName;
    public static String itemName;
    public static short maxHp;
    public static String[] bossNames;
    private Bounds attackPos;
    private Bounds cacheB;
    private Bounds targetPos;
    private Bounds cacheC;
    private long lastTime;
    private Ghost currentActor;
    private int eventType;
    private Vector eventScript;
    private Vector activeList;
    private int eventIndex;
    private int stepLimit;
    public int actionCode;
    public boolean cameraLocked;
    boolean dirty;

    private void updateActors() {
        if (activeSprites == null) {
            return;
        }
        cacheB = player.getBodyRect();
        int i3 = GraphicsUtil.randomBelow(100);
        for (int i4 = 0; i4 < activeSprites.size(); i4++) {
            Ghost ghost = (Ghost) activeSprites.elementAt(i4);
            if (ghost.visible && !ghost.dying) {
                ghost.updateAi();
                if (player.isIdle()) {
                    // contact damage from the monster's body
                    Enemy enemy = ghost;
                    if (ghost.shadowBox == null) {
                        enemy.shadowBox = new Bounds(0, 0, 0, 0);
                    }
                    if (enemy.animation == null) {
                        GraphicsUtil.debugLog("monsterAni", "monsterAni 空了 ");
                    }
                    enemy.shadowBox = AniData.getFrameRect(enemy.animation, enemy.state, enemy.frame, enemy.facingLeft);
                    enemy.shadowBox.setPosition(enemy.posX + enemy.shadowBox.x, enemy.posY + enemy.shadowBox.y);
                    cacheC = enemy.shadowBox;
                    int overlap = GraphicsUtil.overlapDepth(cacheB, cacheC);
                    if (overlap != 0) {
                        if (ghost.kind != 1 && ghost.kind != 2) {
                            player.dodge(overlap);
                            player.takeDamage(ghost.scoreValue);
                        } else {
                            int bodyOverlap = GraphicsUtil.overlapDepth(cacheB, ghost.getBounds());
                            if (ghost.state == 3 || ghost.state == 4) {
                                if (bodyOverlap > 0) {
                                    player.faceRight();
                                } else if (bodyOverlap < 0) {
                                    player.faceLeft();
                                }
                                player.enterStunned(15, 5, 0);
                                player.takeDamage(ghost.scoreValue);
                            } else {
                                player.dodge(bodyOverlap);
                                player.takeDamage(ghost.scoreValue);
                            }
                        }
                    }
                }
                cacheC = ghost.getBounds2();
                if ((stage2 == 1 && subStage == 3) || ghost.hittable) {
                    for (byte b2 = 0; b2 < player.mainSkills.length; b2 = (byte)(b2 + 1)) {
                        if (player.mainSkills[b2].alive) {
                            boolean hitLeftHand = false;
                            boolean hitRightHand = false;
                            if (GraphicsUtil.rectsOverlap(player.mainSkills[b2].getBounds(), cacheC) || GraphicsUtil.rectsOverlap(player.mainSkills[b2].getBounds(), ghost.leftHand == null ? null : ghost.leftHand.getBounds()) || GraphicsUtil.rectsOverlap(player.mainSkills[b2].getBounds(), ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                if (player.mainSkills[b2].action == 2) {
                                    player.mainSkills[b2].setSequence(2);
                                }
                                if (GraphicsUtil.rectsOverlap(player.mainSkills[b2].getBounds(), ghost.leftHand == null ? null : ghost.leftHand.getBounds())) {
                                    hitLeftHand = true;
                                } else if (GraphicsUtil.rectsOverlap(player.mainSkills[b2].getBounds(), ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                    hitRightHand = true;
                                }
                                GraphicsUtil.debugLog("left  isLeftHand", new StringBuffer().append(hitLeftHand).toString());
                                GraphicsUtil.debugLog("left  isRightHand", new StringBuffer().append(hitRightHand).toString());
                                if (hitLeftHand) {
                                    player.spawnRandomEffect(ghost.leftHand.getBounds().getCenterX(), ghost.leftHand.getBounds().getCenterY());
                                } else if (hitRightHand) {
                                    player.spawnRandomEffect(ghost.rightHand.getBounds().getCenterX(), ghost.rightHand.getBounds().getCenterY());
                                } else {
                                    player.spawnRandomEffect(ghost.getBounds().getCenterX(), ghost.getBounds().getCenterY());
                                }
                                if (!player.attacking) {
                                    applyPattern(player, player.mainSkills[b2]);
                                    ghost.takeDamage(player, player.getSkillDamage(player.weaponType, true) + GraphicsUtil.randomMod(5), false, hitLeftHand, hitRightHand);
                                    if (ghost.dying) {
                                        currentActor = ghost;
                                        startTimer(stage2);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    for (byte b3 = 0; b3 < player.subSkills.length; b3 = (byte)(b3 + 1)) {
                        if (player.subSkills[b3].alive) {
                            boolean hitLeftHand = false;
                            boolean hitRightHand = false;
                            if (GraphicsUtil.rectsOverlap(player.subSkills[b3].getBounds(), cacheC) || GraphicsUtil.rectsOverlap(player.subSkills[b3].getBounds(), ghost.leftHand == null ? null : ghost.leftHand.getBounds()) || GraphicsUtil.rectsOverlap(player.subSkills[b3].getBounds(), ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                if (player.subSkills[b3].action == 2) {
                                    player.subSkills[b3].setSequence(2);
                                }
                                if (GraphicsUtil.rectsOverlap(player.subSkills[b3].getBounds(), ghost.leftHand == null ? null : ghost.leftHand.getBounds())) {
                                    hitLeftHand = true;
                                } else if (GraphicsUtil.rectsOverlap(player.subSkills[b3].getBounds(), ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                    hitRightHand = true;
                                }
                                GraphicsUtil.debugLog("right  isLeftHand", new StringBuffer().append(hitLeftHand).toString());
                                GraphicsUtil.debugLog("right  isRightHand", new StringBuffer().append(hitRightHand).toString());
                                if (hitLeftHand) {
                                    player.spawnRandomEffect(ghost.leftHand.getBounds().getCenterX(), ghost.leftHand.getBounds().getCenterY());
                                } else if (hitRightHand) {
                                    player.spawnRandomEffect(ghost.rightHand.getBounds().getCenterX(), ghost.rightHand.getBounds().getCenterY());
                                } else {
                                    player.spawnRandomEffect(ghost.getBounds().getCenterX(), ghost.getBounds().getCenterY());
                                }
                                if (!player.attacking) {
                                    ghost.takeDamage(player, player.getSkillDamage(player.weaponType, false) + GraphicsUtil.randomMod(5), false, hitLeftHand, hitRightHand);
                                    if (ghost.dying) {
                                        currentActor = ghost;
                                        startTimer(stage2);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    if (player.isAttackAnim()) {
                        if (GraphicsUtil.rectsOverlap(attackPos, cacheC) || GraphicsUtil.rectsOverlap(attackPos, ghost.leftHand == null ? null : ghost.leftHand.getBounds()) || GraphicsUtil.rectsOverlap(attackPos, ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                            boolean hitLeftHand = false;
                            boolean hitRightHand = false;
                            if (GraphicsUtil.rectsOverlap(attackPos, cacheC)) {
                                player.registerHit(true, cacheC.getCenterX(), cacheC.getCenterY());
                            } else if (GraphicsUtil.rectsOverlap(attackPos, ghost.leftHand == null ? null : ghost.leftHand.getBounds())) {
                                player.registerHit(true, ghost.leftHand.getBounds().getCenterX(), ghost.leftHand.getBounds().getCenterY());
                                hitLeftHand = true;
                            } else if (GraphicsUtil.rectsOverlap(attackPos, ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                player.registerHit(true, ghost.rightHand.getBounds().getCenterX(), ghost.rightHand.getBounds().getCenterY());
                                hitRightHand = true;
                            }
                            if (!player.attacking) {
                                int damage = player.totalAttack + GraphicsUtil.randomMod(10);
                                if (i3 < player.criticalRate) {
                                    damage = (player.criticalTimes * damage) / 10;
                                    enableFastMode();
                                    ghost.takeDamage(player, damage, criticalHit, hitLeftHand, hitRightHand);
                                } else {
                                    ghost.takeDamage(player, damage, false, hitLeftHand, hitRightHand);
                                }
                                if (ghost.dying) {
                                    GraphicsUtil.debugLog("boss.isStop", new StringBuffer().append(ghost.dying).toString());
                                    currentActor = ghost;
                                    startTimer(stage2);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void applyPattern(Fighter fighter, Sprite sprite) {
        // action 6 consumes the skill and spreads the remaining ones over new angles
        if (sprite.action == 6) {
            sprite.alive = false;
            short[] angleTable = Fighter.getAngleTable(fighter.countAliveSkills());
            int i3 = 0;
            for (int i4 = 0; i4 < fighter.mainSkills.length; i4++) {
                if (fighter.mainSkills[i4].alive) {
                    fighter.mainSkills[i4].angle = angleTable[i3];
                    i3++;
                }
            }
            return;
        }
    }

    public final void startTimer(int i2) {
        Ghost layer;
        if ((layer = findLayer(90)) != null) {
            layer.dying = true;
        }
        canRevive = true;
        Screen.pauseActive = true;
        Screen.pauseTicks = 400;
        lastTime = System.currentTimeMillis();
    }

    private void checkHits() {
        if (hitAreas == null) {
            return;
        }
        for (int i = 0; i < hitAreas.size(); i++) {
            Bounds hitBox = (Bounds) hitAreas.elementAt(i);
            int i3 = GraphicsUtil.overlapDepth(cacheB, hitBox);
            if (i3 != 0 && player.isIdle() && !isBlocked(player, 4) && hitBox.layer == 0) {
                player.dodge(i3);
                player.receiveDamage(player.maxLife / 10);
            }
        }
    }

    private void updateBattle() {
        cacheB = player.getBodyRect();
        attackPos = player.getWeaponRect();
        targetPos = player.getFootRect();
        boolean motion = false;
        boolean motion2 = false;
        boolean motion3 = false;
        for (int i3 = bullets.length - 1; i3 >= 0; i3--) {
            if (bullets[i3].active) {
                bullets[i3].update();
                if (bullets[i3].type == 0) {
                    if (GraphicsUtil.rectsOverlap(targetPos, bullets[i3].getBounds())) {
                        player.setMotion(bullets[i3]);
                        motion = true;
                    }
                    if (battleTwo != null && GraphicsUtil.rectsOverlap(battleTwo.getFootRect(), bullets[i3].getBounds())) {
                        battleTwo.setMotion(bullets[i3]);
                        motion2 = true;
                    }
                    if (battleThree != null && GraphicsUtil.rectsOverlap(battleThree.getFootRect(), bullets[i3].getBounds())) {
                        battleThree.setMotion(bullets[i3]);
                        motion3 = true;
                    }
                }
            }
        }
        player.setUseMotion(motion);
        if (battleTwo != null) {
            battleTwo.setUseMotion(motion2);
        }
        if (battleThree != null) {
            battleThree.setUseMotion(motion3);
        }
        int i4 = GraphicsUtil.randomBelow(100);
        if (Enemy.paused) {
            return;
        }
        for (int i5 = actors.length - 1; i5 >= 0; i5--) {
            if (actors[i5].visible) {
                actors[i5].update();
                if (player.isIdle()) {
                    Enemy enemy = actors[i5];
                    if (enemy.bashTimer == 0) {
                        cacheC = actors[i5].getFrameBounds();
                        int overlap = GraphicsUtil.overlapDepth(cacheB, cacheC);
                        if (overlap != 0) {
                            int gap = GraphicsUtil.horizontalGap(cacheB, cacheC);
                            int i7 = actors[i5].scoreValue - player.totalDefense;
                            if (i7 < 0) {
                                i7 = 1;
                            }
                            if (i7 > 0) {
                                player.receiveDamage(i7);
                                player.dodge(gap);
                            }
                            actors[i5].stun();
                        }
                    }
                }
                if (actors[i5].isReady()) {
                    cacheC = actors[i5].getBounds();
                    for (byte b2 = 0; b2 < player.mainSkills.length; b2 = (byte)(b2 + 1)) {
                        if (player.mainSkills[b2].alive && GraphicsUtil.rectsOverlap(player.mainSkills[b2].getBounds(), cacheC)) {
                            player.spawnRandomEffect(cacheC.getCenterX(), cacheC.getCenterY());
                            if (!player.attacking) {
                                applyPattern(player, player.mainSkills[b2]);
                                actors[i5].takeDamage(player, player.getSkillDamage(player.weaponType, true) + GraphicsUtil.randomMod(5), false);
                            }
                            break;
                        }
                    }
                    for (byte b3 = 0; b3 < player.subSkills.length; b3 = (byte)(b3 + 1)) {
                        if (player.subSkills[b3].alive && GraphicsUtil.rectsOverlap(player.subSkills[b3].getBounds(), cacheC)) {
                            player.spawnRandomEffect(cacheC.getCenterX(), cacheC.getCenterY());
                            if (!player.attacking) {
                                actors[i5].takeDamage(player, player.getSkillDamage(player.weaponType, false) + GraphicsUtil.randomMod(5), false);
                            }
                            break;
                        }
                    }
                    if (player.isAttackAnim() && actors[i5].isReady() && GraphicsUtil.rectsOverlap(attackPos, cacheC)) {
                        GraphicsUtil.debugLog("actor.action", new StringBuffer().append(player.action).toString());
                        GraphicsUtil.debugLog("actor.frame", new StringBuffer().append(player.frame).toString());
                        if (!player.attacking) {
                            int damage = player.totalAttack + GraphicsUtil.randomMod(10);
                            if (i4 < player.criticalRate) {
                                enableFastMode();
                                actors[i5].takeDamage(player, (player.criticalTimes * damage) / 10, criticalHit);
                            } else {
                                actors[i5].takeDamage(player, damage, false);
                            }
                        }
                        player.registerHit(true, cacheC.getCenterX(), cacheC.getCenterY());
                    }
                }
            }
        }
    }

    private static void enableFastMode() {
        criticalHit = true;
        if (GameMidlet.musicOn) {
            Screen.pauseTicks = 240;
        }
    }

    private static void updateListeners() {
        for (int i2 = 0; i2 < messages.size(); i2++) {
            ((FloatingNumber) messages.elementAt(i2)).update();
        }
        for (int i3 = 0; i3 < messages.size(); i3++) {
            if (!((FloatingNumber) messages.elementAt(i3)).alive) {
                messages.removeElementAt(i3);
                i3--;
            }
        }
    }

    private void updateSprites() {
        for (int i2 = bullets2.length - 1; i2 >= 0; i2--) {
            if (bullets2[i2].visible) {
                bullets2[i2].advanceFrame();
                cacheC = bullets2[i2].buildHitBox();
                int overlap = GraphicsUtil.overlapDepth(cacheB, cacheC);
                if (player.isIdle() && overlap != 0 && bullets2[i2].mode == 1 && !isBlocked(player, 4)) {
                    player.enterStunned(5, 2, overlap);
                    player.receiveDamage(player.maxLife / 10);
                }
                if (player.isAttackAnim() && GraphicsUtil.rectsOverlap(attackPos, cacheC) && bullets2[i2].mode != 1) {
                    bullets2[i2].tryTrigger(player);
                    player.registerHit(false, cacheC.getCenterX(), cacheC.getCenterY());
                }
            }
        }
        for (int i3 = 0; i3 < hazards.length; i3++) {
            if (hazards[i3].enabled) {
                hazards[i3].advanceFrame();
                if (player.isAttackAnim()) {
                    cacheC = hazards[i3].buildSprite();
                    if (!hazards[i3].opened && GraphicsUtil.rectsOverlap(attackPos, cacheC)) {
                        if (hazards[i3].isReady()) {
                            hazards[i3].open(player.weaponType);
                            hazards[i3].startCooldown(5);
                        }
                        player.registerHit(false, cacheC.getCenterX(), cacheC.getCenterY());
                    }
                }
            }
        }
    }

    private static void resetAnimations() {
        for (int i2 = 0; i2 < player.mainSkills.length; i2++) {
            player.mainSkills[i2].update();
        }
        for (int i3 = 0; i3 < player.subSkills.length; i3++) {
            player.subSkills[i3].update();
        }
        if (stage2 == 6 && subStage == 8) {
            for (int i4 = 0; i4 < battleTwo.mainSkills.length; i4++) {
                battleTwo.mainSkills[i4].update();
            }
            for (int i5 = 0; i5 < battleTwo.subSkills.length; i5++) {
                battleTwo.subSkills[i5].update();
            }
            for (int i6 = 0; i6 < battleThree.mainSkills.length; i6++) {
                battleThree.mainSkills[i6].update();
            }
            for (int i7 = 0; i7 < battleThree.subSkills.length; i7++) {
                battleThree.subSkills[i7].update();
            }
        }
    }

    private void checkStartEvent() {
        if (activeTriggers == null) {
            return;
        }
        if (bossActive || player.canRevive() || player.action == 6) {
            return;
        }
        Bounds bodyRect = player.getBodyRect();
        for (int i2 = 0; i2 < activeTriggers.size(); i2++) {
            BonusItem bonusItem = (BonusItem) activeTriggers.elementAt(i2);
            if (GraphicsUtil.rectsOverlap(bodyRect, bonusItem.bounds) && bonusItem.entries != null && bonusItem.entries.size() > 0 && bonusItem.ready && !bonusItem.triggered) {
                paused = true;
                bonusItem.triggered = true;
                player.setAction(0);
                player.posX = bonusItem.bounds.x - player.getBodyRect().width;
                // start the trigger's event script from its first entry
                eventType = 2;
                eventScript = bonusItem.entries;
                stepLimit = bonusItem.level;
                eventIndex = 0;
                activeList = nextEventBatch();
                if (activeList != null) {
                    processEvents(activeList);
                }
                return;
            }
        }
    }

    private void drawBackground(Graphics graphics) {
        if (frameImages == null) {
            return;
        }
        GraphicsUtil.drawRegionSafe(graphics, frameImages[dropTimer], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 2, 0, 0, 0);
        GraphicsUtil.drawRegionSafe(graphics, frameImages[dropTimer], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 0, frameImages[0].getWidth(), 0, 0);
        GraphicsUtil.drawRegionSafe(graphics, frameImages[dropTimer], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 3, 0, frameImages[0].getHeight(), 0);
        GraphicsUtil.drawRegionSafe(graphics, frameImages[dropTimer], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 1, frameImages[0].getWidth(), frameImages[0].getHeight(), 0);
        if (Screen.frameTick % 2 == 0) {
            dropTimer = (byte)(dropTimer + 1);
        }
        if (dropTimer > frameImages.length - 1) {
            dropTimer = 0;
        }
    }
}

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * The game world: camera, actors, level results and the main update loop.
 */
public final class GameWorld implements Drawable {

    /** Current game state */
    public static byte gameState;

    /** Frames during which the world update is skipped */
    public static int pauseFrames;

    /** Camera position */
    public static int cameraX;
    public static int cameraY;
    private static int cameraTargetX;
    private static int cameraTargetY;

    /** Visible area size */
    public static int viewWidth;
    public static int viewHeight;
    public static MapRenderer currentMap;

    /** Player characters */
    public static Fighter hero;
    private static Fighter heroBack1;
    private static Fighter heroBack2;

    /** Animation and entities */
    private Effect[] effectActors;
    private Enemy[] enemyActors;
    private NpcActor[] shopActors;

    public static byte[][] frameCounts = {
        {16}, {14}, {14}, {7}, {13}, {12}, {20}
    };

    private Vector sceneActors;

    public static Image buttonImage;
    public boolean[] stateFlags;
    public static boolean sceneFlag;
    private static boolean companionAiEnabled;
    private boolean levelEnding;
    private boolean awaitingResultKey;
    private boolean showingResults;
    private static boolean criticalHit;

    /** Active entity triggers */
    public static Vector activeEntities;
    public static Vector globalQueue = new Vector();

    public static int currentChapter;
    public static int currentStage;

    public static Image overlayImage;
    private static long levelStartTime;
    public static Image frameImage;
    public boolean waiting;
    public long waitStart;
    public static String[] menuLabels;
    public static String[] menuDescriptions;

    /** Shop menu text */
    public static String shopTitle;
    public static String shopDetail;
    public static String shopPrice;
    public static String shopName;

    public static short shopSelection;
    public static String[] optionTexts;
    public static int optionCount;

    private int attackCooldown;
    private long lastTick;
    private Ghost currentActor;
    /** Level play time: hours, minutes, seconds */
    private short[] elapsedTime = new short[3];
    private boolean[] row1Active;
    private byte[] row1Values;
    private boolean[] deathDigitsShown;
    private byte[] deathDigits;
    private byte grade;
    private byte bonusAwarded;
    private byte[] bonusDigits;
    private static Vector pendingRemovals = new Vector();
    private int eventType;
    private Vector eventQueue;
    private Vector activeList;
    private int eventIndex;
    private int eventId;
    public Entity nextScene;
    private int focusX;
    private int focusY;
    public boolean needsRedraw;
    private int animFrame;
    private boolean animating;
    private AniData animFile;
    private int animStep;
    private boolean animRunning;
    private AniData movingSprite;
    private int spriteX;
    private int spriteY;
    private int spriteTargetX;
    private int spriteTargetY;
    private int spriteSpeed;
    private int spriteFrame;
    private boolean spriteMoving;
    public int cameraLockX;
    public boolean cameraLocked;
    boolean cameraFrozen;
    long markTime;

    // ==================== Update ====================

    private void update() {
        if (levelEnding) {
            // Wait and then show end screen
            if (System.currentTimeMillis() - lastTick >= 2500L) {
                // Cleanup scene
                if (currentChapter == 6 && currentStage == 8) {
                    heroBack1.visible = false;
                    heroBack2.visible = false;
                } else {
                    currentActor.enabled = false;
                    currentActor.visible = false;
                    currentActor.interactive = false;
                    if (currentActor.firstChild != null) {
                        currentActor.firstChild.enabled = false;
                    }
                    if (currentActor.secondChild != null) {
                        currentActor.secondChild.enabled = false;
                    }
                    sceneActors.removeElement(currentActor);
                }
                levelEnding = false;
                Screen.softKeyState = 80;
                awaitingResultKey = true;
                showingResults = true;

                long elapsed = (System.currentTimeMillis() - levelStartTime) / 1000L;
                elapsedTime[0] = (short)(elapsed / 3600L);
                elapsedTime[1] = (short)((elapsed % 3600L) / 60L);
                elapsedTime[2] = (short)((elapsed % 3600L) % 60L);

                int totalSouls = hero.souls;
                GraphicsUtil.putSetting("totalSouls", new StringBuffer().append(totalSouls).toString());

                // Extract soul digits
                Vector tmp = new Vector();
                while (totalSouls != 0) {
                    byte digit = (byte)(totalSouls % 10);
                    tmp.addElement(new Byte(digit));
                    totalSouls /= 10;
                }
                if (tmp.size() <= 0) {
                    tmp.addElement(new Byte((byte)0));
                }
                row1Values = new byte[tmp.size()];
                for (int i = tmp.size() - 1; i >= 0; i--) {
                    row1Values[tmp.size() - 1 - i] = ((Byte)tmp.elementAt(i)).byteValue();
                }

                row1Active = new boolean[tmp.size()];
                for (byte i = 0; i < row1Active.length; i++) {
                    row1Active[i] = true;
                }
                tmp.removeAllElements();

                // Extract death count digits
                int deathVal = hero.deaths;
                while (deathVal != 0) {
                    byte digit = (byte)(deathVal % 10);
                    tmp.addElement(new Byte(digit));
                    deathVal /= 10;
                }
                if (tmp.size() <= 0) {
                    tmp.addElement(new Byte((byte)0));
                }
                deathDigits = new byte[tmp.size()];
                for (int i = tmp.size() - 1; i >= 0; i--) {
                    deathDigits[tmp.size() - 1 - i] = ((Byte)tmp.elementAt(i)).byteValue();
                }
                deathDigitsShown = new boolean[tmp.size()];
                tmp.removeAllElements();
                for (byte i = 0; i < deathDigitsShown.length; i++) {
                    deathDigitsShown[i] = true;
                }

                // Calculate grade
                int levelPoints = hero.points;
                int timePenalty = (int)((System.currentTimeMillis() - levelStartTime) / 1000L);
                int expPenalty = hero.deaths;
                bonusAwarded = 0;
                if (levelPoints >= ((timePenalty + expPenalty) / 10 * 9)) {
                    grade = 0;
                    bonusAwarded = 1;
                } else if (levelPoints >= (((timePenalty + expPenalty) / 10) << 3)
                        && levelPoints < ((timePenalty + expPenalty) / 10 * 9)) {
                    grade = 1;
                } else if (levelPoints >= ((timePenalty + expPenalty) / 10 * 6)
                        && levelPoints < (((timePenalty + expPenalty) / 10) << 3)) {
                    grade = 2;
                } else if (levelPoints < ((timePenalty + expPenalty) / 10 * 6)) {
                    grade = 3;
                }

                // Award bonus points
                short[] bonusPoints = { 3000, 1000, 500, 10 };
                hero.points += bonusPoints[grade];
                hero.perfectClears += bonusAwarded;

                // Extract bonus digits
                while (bonusPoints[grade] != 0) {
                    byte digit = (byte)(bonusPoints[grade] % 10);
                    tmp.addElement(new Byte(digit));
                    bonusPoints[grade] /= 10;
                }
                bonusDigits = new byte[tmp.size()];
                for (int i = tmp.size() - 1; i >= 0; i--) {
                    bonusDigits[tmp.size() - 1 - i] = ((Byte)tmp.elementAt(i)).byteValue();
                }
            }
        } else {
            if (hero.isDead()) {
                if (!Screen.isKeyPressed(32, false, false) && Screen.isKeyPressed(64, false, false)) {
                    pendingRemovals.removeAllElements();
                    hero.revive();
                    SaveManager.getInstance().saveGame(hero);
                    exitLevel();
                }
                return;
            }
            if (awaitingResultKey) {
                // In result screen
                if (Screen.isKeyPressed(16, true, false)) {
                    awaitingResultKey = false;
                    showingResults = false;
                    if (Ghost.endScript == null) {
                        SaveManager.getInstance().saveGame(hero);
                        companionAiEnabled = false;
                        exitLevel();
                        return;
                    }
                    // Play end event
                    if (Ghost.endScript != null) {
                        eventType = 4;
                        eventQueue = Ghost.endScript;
                        eventId = ((Integer)Ghost.endScript.elementAt(0)).intValue();
                        eventIndex = 1;
                        activeList = nextEventBatch();
                        if (activeList != null) {
                            playEvents(activeList);
                        }
                    }
                }
                return;
            }
        }

        // Update effects
        for (int i = effectActors.length - 1; i >= 0; i--) {
            effectActors[i].update();
        }

        // Pause after attack
        if (pauseFrames > 0) {
            pauseFrames--;
            return;
        }

        updateEnemies();
        updateBattle();
        checkHits();
        updateSpecialAnimation();
        hero.update();

        // Full-screen animation
        if (animating) {
            if (animFrame < AniData.frameCount(Effect.flashAnimation, 0) - 1) {
                animFrame++;
            } else {
                animFrame = 0;
                animating = false;
                Screen.inputLocked = false;
                setScene(nextScene);
                continueScript();
            }
        }

        if (!cameraFrozen) {
            if (gameState == 7) {
                // Scroll towards a scripted focus point
                if (focusX != -1) {
                    cameraTargetX = focusX - Screen.width / 2;
                }
                if (focusY != -1) {
                    cameraTargetY = focusY - (Screen.height / 3 << 1);
                }
                if (cameraTargetX < 0) {
                    cameraTargetX = 0;
                }
                if (cameraTargetY < 0) {
                    cameraTargetY = 0;
                }
                if (cameraTargetX > currentMap.width - viewWidth) {
                    cameraTargetX = currentMap.width - viewWidth;
                }
                if (cameraTargetY > currentMap.height - viewHeight) {
                    cameraTargetY = currentMap.height - viewHeight;
                }
                if (Math.abs(cameraTargetX - cameraX) < 3) {
                    cameraX = cameraTargetX;
                }
                if (Math.abs(cameraTargetY - cameraY) < 3) {
                    cameraY = cameraTargetY;
                }
                if (cameraX != cameraTargetX) {
                    int step;
                    if (Math.abs(cameraTargetX - cameraX) > 30) {
                        step = Fighter.runSpeed;
                    } else if (Math.abs(cameraTargetX - cameraX) > 15) {
                        step = 4;
                    } else if (Math.abs(cameraTargetX - cameraX) > 4) {
                        step = 2;
                    } else {
                        step = 1;
                    }
                    if (cameraTargetX - cameraX > 0) {
                        cameraX += step;
                    } else {
                        cameraX -= step;
                    }
                }
                if (cameraY != cameraTargetY) {
                    int step;
                    if (Math.abs(cameraTargetY - cameraY) > 10) {
                        step = 8;
                    } else if (Math.abs(cameraTargetY - cameraY) > 4) {
                        step = 3;
                    } else {
                        step = 1;
                    }
                    if (cameraTargetY - cameraY > 0) {
                        cameraY += step;
                    } else {
                        cameraY -= step;
                    }
                }
                if (cameraX < 0) {
                    cameraX = 0;
                } else if (cameraX + viewWidth > currentMap.width) {
                    cameraX = currentMap.width - viewWidth;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                } else if (cameraY + viewHeight > currentMap.height) {
                    cameraY = currentMap.height - viewHeight;
                }
                if ((cameraX == cameraTargetX || cameraX == 0 || cameraX == currentMap.width - viewWidth)
                        && (cameraY == cameraTargetY || cameraY == 0 || cameraY == currentMap.height - viewHeight)) {
                    ScriptState.waiting = false;
                    ScriptState.waiting = false;
                    setScene(nextScene);
                    continueScript();
                }
            } else if (gameState == 1 || gameState == 8) {
                // Follow the hero
                cameraTargetX = hero.posX - (hero.isFacingLeft() ? 2 * Screen.width / 3 : Screen.width / 3);
                cameraTargetY = hero.posY - (Screen.height / 3 << 1);
                if (cameraLocked && hero.posX >= cameraLockX && cameraTargetX < cameraLockX) {
                    cameraTargetX = cameraLockX;
                }
                if (cameraTargetX < 0) {
                    cameraTargetX = 0;
                }
                if (cameraTargetY < 0) {
                    cameraTargetY = 0;
                }
                if (cameraTargetX > currentMap.width - viewWidth) {
                    cameraTargetX = currentMap.width - viewWidth;
                }
                if (cameraTargetY > currentMap.height - viewHeight) {
                    cameraTargetY = currentMap.height - viewHeight;
                }
                if (Math.abs(cameraTargetX - cameraX) < 3) {
                    cameraX = cameraTargetX;
                }
                if (Math.abs(cameraTargetY - cameraY) < 3) {
                    cameraY = cameraTargetY;
                }
                if (cameraX != cameraTargetX) {
                    int step;
                    if (Math.abs(cameraTargetX - cameraX) > 30) {
                        step = Fighter.runSpeed;
                    } else if (Math.abs(cameraTargetX - cameraX) > 15) {
                        step = 4;
                    } else if (Math.abs(cameraTargetX - cameraX) > 4) {
                        step = 2;
                    } else {
                        step = 1;
                    }
                    if (cameraTargetX - cameraX > 0) {
                        cameraX += step;
                    } else {
                        cameraX -= step;
                    }
                }
                if (cameraY != cameraTargetY) {
                    int step;
                    if (Math.abs(cameraTargetY - cameraY) > 10) {
                        step = 8;
                    } else if (Math.abs(cameraTargetY - cameraY) > 4) {
                        step = 3;
                    } else {
                        step = 1;
                    }
                    if (cameraTargetY - cameraY > 0) {
                        cameraY += step;
                    } else {
                        cameraY -= step;
                    }
                }
                if (cameraX < 0) {
                    cameraX = 0;
                } else if (cameraX + viewWidth > currentMap.width) {
                    cameraX = currentMap.width - viewWidth;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                } else if (cameraY + viewHeight > currentMap.height) {
                    cameraY = currentMap.height - viewHeight;
                }
                if (CameraState.centering && cameraX == cameraTargetX && cameraY == cameraTargetY) {
                    CameraState.centering = false;
                    Screen.inputLocked = false;
                }
                if (gameState == 8
                        && (cameraX <= 0 || cameraX == currentMap.width - viewWidth || cameraX == cameraTargetX)
                        && (cameraY <= 0 || cameraY == currentMap.height - viewHeight || cameraY == cameraTargetY)) {
                    ScriptState.waiting = false;
                    setScene(nextScene);
                    continueScript();
                }
            }
        }

        currentMap.update();

        updateNpcs();
        updateActors();
        updateBossSequence();
        checkStartEvent();
        handleInput();

        // Scene sprite animation
        if (animRunning) {
            if (animStep < AniData.frameCount(animFile, 0) - 1) {
                animStep++;
            } else {
                animStep = 0;
                AniData.release(animFile);
                animFile = null;
                animRunning = false;
                setScene(nextScene);
                continueScript();
            }
        }

        // Sprite moving towards its target
        if (spriteMoving) {
            if (spriteFrame < AniData.frameCount(movingSprite, 0) - 1) {
                spriteFrame++;
            } else {
                spriteFrame = 0;
            }
            if (spriteX != spriteTargetX) {
                if (spriteX < spriteTargetX) {
                    spriteX += spriteSpeed;
                    if (spriteX > spriteTargetX) {
                        spriteX = spriteTargetX;
                    }
                } else {
                    spriteX -= spriteSpeed;
                    if (spriteX < spriteTargetX) {
                        spriteX = spriteTargetX;
                    }
                }
            }
            if (spriteY != spriteTargetY) {
                if (spriteY < spriteTargetY) {
                    spriteY += spriteSpeed;
                    if (spriteY > spriteTargetY) {
                        spriteY = spriteTargetY;
                    }
                } else {
                    spriteY -= spriteSpeed;
                    if (spriteY < spriteTargetY) {
                        spriteY = spriteTargetY;
                    }
                }
            }
            if (spriteX == spriteTargetX && spriteY == spriteTargetY) {
                spriteMoving = false;
                AniData.release(movingSprite);
                movingSprite = null;
                setScene(nextScene);
                continueScript();
            }
        }

        // Companion updates
        if (heroBack1 != null) {
            heroBack1.update();
            if (companionAiEnabled) {
                updateActorAi(heroBack1);
            }
        }
        if (heroBack2 != null) {
            heroBack2.update();
            if (companionAiEnabled && heroBack2.visible) {
                updateActorAi(heroBack2);
            }
        }

        updateSprites();

        // Screen transition effect
        ScreenTransition.update();
    }

    private void updateEnemies() {
        for (int i = enemyActors.length - 1; i >= 0; i--) {
            enemyActors[i].update();
        }
    }

    private void updateNpcs() {
        for (int i = 0; i < shopActors.length; i++) {
            if (shopActors[i] != null) {
                shopActors[i].update();
            }
        }
    }

    /**
     * Horizontal distance between two actors; 0 when they overlap.
     */
    private static int horizontalGap(Fighter first, Fighter second) {
        int firstLeft = first.horizontalSpan()[0];
        int firstRight = first.horizontalSpan()[1];
        int secondLeft = second.horizontalSpan()[0];
        int secondRight = second.horizontalSpan()[1];
        int gap;
        if (firstLeft > secondRight) {
            gap = firstLeft - secondRight;
        } else if (firstRight < secondLeft) {
            gap = secondLeft - firstRight;
        } else {
            gap = 0;
        }
        return gap;
    }

    /**
     * Side of {@code first} on which {@code second} stands: 0 right, 1 left, 2 level with it.
     */
    private static byte sideOf(Fighter first, Fighter second) {
        int firstLeft = first.horizontalSpan()[0];
        int firstRight = first.horizontalSpan()[1];
        int secondLeft = second.horizontalSpan()[0];
        int secondRight = second.horizontalSpan()[1];
        int side;
        if (secondLeft > firstRight) {
            side = 0;
        } else if (secondRight < firstLeft) {
            side = 1;
        } else {
            int firstCenter = first.hitBox().left + first.hitBox().width / 2;
            int secondCenter = second.hitBox().left + second.hitBox().width / 2;
            if (firstCenter < secondCenter - 5) {
                side = 0;
            } else if (firstCenter > secondCenter + 5) {
                side = 1;
            } else {
                side = 2;
            }
        }
        return (byte) side;
    }

    private void updateActorAi(Fighter actor) {
        if (!actor.visible) {
            return;
        }
        int behavior = 0;
        if (actor.action != 29) {
            if (actor.action > 12) {
                if (actor.rank == 1) {
                    behavior = actor.action - 5;
                } else if (actor.rank == 2) {
                    behavior = actor.action - 10;
                } else if (actor.rank == 3) {
                    behavior = actor.action - 15;
                }
            } else {
                behavior = actor.action;
            }
        } else {
            behavior = 29;
        }
        // The actor's projectiles hitting the hero
        byte index = 0;
        while (index < actor.attacks.length) {
            if (!actor.attacks[index].launched || !hero.canBeHit()
                    || !GraphicsUtil.intersects(actor.attacks[index].damageBox(), hero.hitBox())) {
                index++;
                continue;
            }
            horizontalGap(actor, actor.attacks[index]);
            int damage = actor.attackPower + GraphicsUtil.randomUpTo(20);
            hero.setKnockback(0);
            hero.hurt(damage);
            break;
        }
        switch (behavior) {
            case 0:
                if (actor.mode == 0) {
                    if (attackCooldown > 0) {
                        attackCooldown--;
                        if (attackCooldown == 5) {
                            actor.startAttack();
                        }
                        return;
                    }
                    if (actor.step <= 4) {
                        if (horizontalGap(hero, actor) >= 40) {
                            switch (sideOf(hero, actor)) {
                                case 0:
                                    actor.moveLeft();
                                    break;
                                case 1:
                                    actor.moveRight();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (sideOf(hero, actor)) {
                                case 0:
                                    actor.faceLeft();
                                    break;
                                case 1:
                                    actor.faceRight();
                                    break;
                                default:
                                    break;
                            }
                            if (hero.posY == actor.posY) {
                                if (actor.step < 4) {
                                    actor.step++;
                                    actor.performAttack(4, false);
                                } else if (actor.step == 4) {
                                    actor.stepTime = System.currentTimeMillis();
                                    actor.action = 29;
                                    actor.frame = 0;
                                    // Below half health the second companion joins
                                    if (actor.hp <= actor.maxHp / 2) {
                                        heroBack2.visible = true;
                                        heroBack2.stepTime = 0L;
                                        heroBack2.step = 0;
                                        heroBack2.placeAt(heroBack1.isFacingLeft()
                                                ? heroBack1.posX + hero.hitBox().width
                                                : heroBack1.posX - hero.hitBox().width,
                                                275, hero.isFacingLeft() ? 3 : 4);
                                        heroBack2.setAction(0, heroBack2.spawnAction);
                                    }
                                    actor.step++;
                                }
                            }
                        }
                        chaseHeroVertically(actor);
                    }
                    break;
                }
                if (actor.mode == 1) {
                    if (horizontalGap(hero, actor) >= 40) {
                        switch (sideOf(hero, actor)) {
                            case 0:
                                actor.moveLeft();
                                break;
                            case 1:
                                actor.moveRight();
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (sideOf(hero, actor)) {
                            case 0:
                                actor.faceLeft();
                                break;
                            case 1:
                                actor.faceRight();
                                break;
                            default:
                                break;
                        }
                        if (hero.posY == actor.posY) {
                            actor.performAttack(4, true);
                            if (!actor.phantom) {
                                actor.step++;
                                if (actor.step >= 4) {
                                    actor.mode = 0;
                                    actor.step = 0;
                                }
                            } else {
                                actor.step++;
                                if (actor.step >= 5) {
                                    actor.visible = false;
                                    actor.step = 0;
                                }
                            }
                        }
                    }
                    chaseHeroVertically(actor);
                }
                break;
            case 1:
                {
                    if (actor.phantom) {
                        actor.walk(Fighter.runSpeed - 2);
                    } else {
                        actor.walk(Fighter.runSpeed);
                    }
                    if (actor.frame < AniData.frameCount(Fighter.baseAnimation, actor.action) - 1) {
                        actor.frame++;
                    } else {
                        actor.frame = 0;
                    }
                    if (horizontalGap(hero, actor) >= 40) {
                        switch (sideOf(hero, actor)) {
                            case 0:
                                if (!actor.isFacingLeft()) {
                                    actor.moveLeft();
                                }
                                break;
                            case 1:
                                if (actor.isFacingLeft()) {
                                    actor.moveRight();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    actor.action = 0;
                    actor.frame = 0;
                    break;
                }
            case 8:
            case 9:
            case 10:
            case 11:
                {
                    int direction;
                    if (hero.canBeHit() && GraphicsUtil.intersects(actor.attackBox(), hero.hitBox())
                            && (direction = GraphicsUtil.hitDirection(hero.hitBox(), actor.attackBox())) != 0) {
                        hero.setKnockback(direction);
                        hero.hurt(actor.attackPower);
                        actor.showHit(false, hero.hitBox().midX(), hero.hitBox().midY());
                    }
                    break;
                }
            case 29:
                // Resting after the attack series
                if (actor.step > 4 && (System.currentTimeMillis() - actor.stepTime) / 1000L > 8L) {
                    actor.mode = 0;
                    if (actor.mode == 0) {
                        actor.action = 0;
                        actor.frame = 0;
                        resetActor(actor);
                        attackCooldown = 10;
                    }
                    actor.stepTime = 0L;
                    actor.step = 0;
                }
                break;
            default:
                break;
        }
        if (!actor.phantom) {
            // The hero's attacks hitting the actor
            byte attackIndex = 0;
            while (attackIndex < hero.attacks.length) {
                if (!hero.attacks[attackIndex].launched
                        || !GraphicsUtil.intersects(hero.attacks[attackIndex].damageBox(), actor.hitBox())) {
                    attackIndex++;
                    continue;
                }
                if (hero.attacks[attackIndex].mode == 2) {
                    hero.attacks[attackIndex].changeMode(2);
                }
                horizontalGap(hero, hero.attacks[attackIndex]);
                actor.takeDamage(0, hero.performAttack(hero.rank, true) + GraphicsUtil.randomUpTo(5), false);
                break;
            }
            byte skillIndex = 0;
            while (skillIndex < hero.skills.length) {
                if (!hero.skills[skillIndex].launched
                        || !GraphicsUtil.intersects(hero.skills[skillIndex].damageBox(), actor.hitBox())) {
                    skillIndex++;
                    continue;
                }
                if (hero.skills[skillIndex].mode == 2) {
                    hero.skills[skillIndex].changeMode(2);
                }
                actor.takeDamage(0, hero.performAttack(hero.rank, false) + GraphicsUtil.randomUpTo(5), false);
                break;
            }
            if (!hero.isAttacking()) {
                return;
            }
            int direction;
            if (GraphicsUtil.intersects(actor.hitBox(), hero.attackBox())
                    && (direction = GraphicsUtil.hitDirection(actor.hitBox(), hero.attackBox())) != 0) {
                int damage = hero.attackPower + GraphicsUtil.randomUpTo(10);
                if (GraphicsUtil.randomBelow(100) < hero.critChance) {
                    int critDamage = damage * hero.critMultiplier / 10;
                    prepareCriticalHit();
                    actor.takeDamage(direction, critDamage, criticalHit);
                } else {
                    actor.takeDamage(direction, damage, false);
                }
                hero.showHit(true, actor.hitBox().midX(), actor.hitBox().midY());
            }
        }
    }

    /**
     * Makes the actor jump up or drop down towards the hero's floor.
     */
    private static void chaseHeroVertically(Fighter actor) {
        if (actor == null) {
            return;
        }
        if (hero.action == 0 && hero.posY != actor.posY) {
            if (hero.posY != 118 && (hero.posY <= 110 || hero.posY >= 130)) {
                if (hero.posY == 246 || hero.posY > 240 && hero.posY < 260) {
                    if (hero.posY < actor.posY) {
                        actor.jump(Fighter.jumpPower - 5);
                        return;
                    }
                    actor.dropDown();
                    actor.descending = true;
                    actor.descendFrames = 5;
                    return;
                }
                if ((hero.posY == 374 || hero.posY > 366 && hero.posY < 388) && hero.posY > actor.posY) {
                    actor.dropDown();
                    actor.descending = true;
                    actor.descendFrames = 5;
                }
            } else if (hero.posY < actor.posY) {
                actor.jump(Fighter.jumpPower - 5);
                return;
            }
        }
    }
}

/*
 * Plays stage 1 through the emulator: the opening talks and camera pan, monster combat with
 * experience and souls, the critical-hit slowdown, the jar and the spike floor, the treasure box,
 * the exit and boss fight up to the results, and death with revival. Tests read private fields of
 * the running world through Phone.get and drive the game with key presses and frame steps from the
 * Play and Phone helpers. Most tests begin from pastTheOpeningTalk, which also points the shared
 * hero field at the current hero.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(host.EmulatorRunner.class)
public class StageOneTest {
    /**
     * Set by pastTheOpeningTalk; each test method runs on freshly loaded classes, so it does not
     * carry over between tests.
     */
    static Fighter hero;

    /**
     * Reads a named field of the current world instance by reflection, for private state such as
     * the talk and results fields.
     */
    static Object get(String name) {
        return Phone.get(GameWorld.instance, name);
    }

    /** Stage 1's first map, past the opening talk, the camera pan and the last talk. */
    static void pastTheOpeningTalk() {
        HeroTest.inStageOne();
        hero = GameWorld.hero;
        // Walking to x 400 starts the talks; the loop then ends each one until state 1 returns,
        // giving up after 600 frames.
        Play.walkTo(400);
        for (int i = 0; i < 600 && GameWorld.state != 1; i++) {
            Play.finishTalk();
            Phone.frames(1);
        }
        // Extra frames let play settle before the test acts.
        Phone.frames(15);
    }

    static Enemy monster(int i) {
        return ((Enemy[]) get("monsters"))[i];
    }

    @Test
    public void theTalkShowsPortraitAndLinesKeysAdvanceItAndTheCameraPansThere() {
        HeroTest.inStageOne();
        int attack = GameWorld.hero.totalAttack;
        Play.walkTo(400);
        // State 3 is the talk state, entered on reaching x 400.
        assertEquals(3, GameWorld.state);
        assertEquals("青云仙子", get("headName"));
        assertNotNull(get("headIcon"));
        Play.finishTalk();
        // Attack is lower once the first talk ends; the test checks only that it dropped.
        assertTrue(GameWorld.hero.totalAttack < attack);
        int furthest = 0;
        // Tracks the furthest camera x while the game pans between the two talks; the pan must
        // reach at least 600 before state 3 returns for the second talk.
        for (int i = 0; i < 400 && GameWorld.state != 3; i++) {
            Phone.frames(1);
            furthest = Math.max(furthest, GameWorld.cameraX);
        }
        assertTrue(furthest >= 600);
        assertEquals("钟馗", get("headName"));
        Play.finishTalk();
        Phone.frames(2);
        assertEquals(1, GameWorld.state);
        // The event log marks the finished opening with @101&.
        assertTrue(GameWorld.eventLog.indexOf("@101&") >= 0);
        assertFalse(Enemy.paused);
    }

    @Test
    public void monstersPatrolHurtTheHeroShowDamageAndDieForSoulsAndExperience() {
        pastTheOpeningTalk();
        Enemy monster = monster(0);
        int x = monster.posX;
        boolean moved = false;
        // Waits up to 60 frames for the monster to move by itself, which shows it patrols.
        for (int i = 0; i < 60 && !moved; i++) {
            Phone.frames(1);
            moved = monster.posX != x;
        }
        assertTrue(moved);
        int hp = hero.hp;
        // Walks at the monster's centre until the hero loses health, for up to 200 walks.
        for (int i = 0; i < 200 && hero.hp == hp; i++) {
            Play.walkTo(monster.getBounds().getCenterX());
        }
        assertTrue(hero.hp < hp);
        // One point short of the next level, so the kill's experience must raise the level by
        // exactly one.
        hero.exp = hero.expToNext - 1;
        int level = hero.level;
        int souls = hero.purpleSouls + hero.greenSouls + hero.blueSouls;
        int combo = 0;
        int numbers = 0;
        // Health is refilled on each step so the hero survives up to 2000 attack steps. The
        // highest combo and floating-number counts seen are kept because both fall back between
        // hits.
        for (int i = 0; i < 2000 && monster.active; i++) {
            hero.hp = hero.maxLife;
            Play.step(monster.getBounds());
            combo = Math.max(combo, hero.comboCount);
            numbers = Math.max(numbers, GameWorld.floatingNumbers.size());
        }
        assertFalse(monster.active);
        assertTrue(combo > 0);
        assertTrue(numbers > 0);
        assertTrue(hero.purpleSouls + hero.greenSouls + hero.blueSouls > souls);
        assertEquals(level + 1, hero.level);
        Enemy next = monster(1);
        // Dealing damage equal to its full health directly must also deactivate a monster.
        next.takeDamage(hero, next.hp, false);
        assertFalse(next.active);
    }

    @Test
    public void criticalHitsFlashAndSlowTheGameOnlyWhenThatSettingIsOn() {
        pastTheOpeningTalk();
        hero.criticalRate = 100;
        GameMidlet.isOpenCriticalSlow = false;
        hitUntilACriticalHit();
        // With the slowdown setting off, a critical hit leaves the frame time at 80 ms.
        assertEquals(80, Screen.frameMs);
        // Waits for the critical flag to clear so the second loop sees a new hit.
        for (int i = 0; i < 100 && ((Boolean) get("criticalHit")).booleanValue(); i++) {
            Phone.frames(1);
        }
        GameMidlet.isOpenCriticalSlow = true;
        hitUntilACriticalHit();
        // With the setting on, the frame time must rise above 80.
        assertTrue(Screen.frameMs > 80);
    }

    /**
     * Keeps the hero alive and the first monster at 1000 health so it does not die before a
     * critical hit lands; fails after 2000 steps.
     */
    private static void hitUntilACriticalHit() {
        for (int i = 0; i < 2000 && !((Boolean) get("criticalHit")).booleanValue(); i++) {
            hero.hp = hero.maxLife;
            monster(0).hp = 1000;
            Play.step(monster(0).getBounds());
        }
        assertTrue(((Boolean) get("criticalHit")).booleanValue());
    }

    @Test
    public void theJarGivesSoulsOnlyToTheHammerAndTheSpikesHurtUnlessTheArmourIsFull() {
        pastTheOpeningTalk();
        final Spawner jar = ((Spawner[]) get("spawners"))[0];
        Play.Target hitJar = new Play.Target() {
            public Bounds box() {
                return jar.buildHitBox();
            }

            public boolean done() {
                return !jar.visible;
            }
        };
        // Ten attacks with the starting weapon must leave the jar standing.
        for (int i = 0; i < 10; i++) {
            Play.fight(hitJar, true);
        }
        assertTrue(jar.visible);
        // Key 0 switches weapons; one press gives weapon type 1, which then breaks the jar and
        // logs the bonus.
        Phone.press('0');
        assertEquals(1, hero.weaponType);
        int souls = hero.soulScore;
        Play.fight(hitJar, true);
        assertTrue(hero.soulScore > souls);
        assertTrue(GameWorld.bonusLog.indexOf("@bonus1&") >= 0);
        // At x 575 the hero is on the spikes; holding right must cost exactly a tenth of max life,
        // so 100 max life leaves 90.
        Play.walkTo(575);
        hero.hp = hero.maxLife;
        Screen.canvas.keyPressed(Phone.RIGHT);
        for (int i = 0; i < 20 && hero.hp == hero.maxLife; i++) {
            Phone.frames(1);
        }
        Screen.canvas.keyReleased(Phone.RIGHT);
        assertEquals(hero.maxLife - hero.maxLife / 10, hero.hp);
        Play.walkTo(560);
        // Fills special group 4 while off the spikes, after which eight frames of holding right on
        // them cost no health.
        GameWorld.maxSpecialGroup(hero, 4);
        Play.walkTo(575);
        hero.hp = hero.maxLife;
        Phone.hold(Phone.RIGHT, 8);
        assertEquals(hero.maxLife, hero.hp);
    }

    @Test
    public void theTreasureBoxOpensOnlyToTheIceSwordGivesACrystalAndIsLogged() {
        pastTheOpeningTalk();
        final TreasureBox box = ((TreasureBox[]) get("treasures"))[0];
        Play.Target hitBox = new Play.Target() {
            public Bounds box() {
                return box.buildHitBox();
            }

            public boolean done() {
                return box.opened;
            }
        };
        // One press of 0 moves off the starting weapon, and ten attacks with that weapon must
        // leave the box shut.
        Phone.press('0');
        for (int i = 0; i < 10; i++) {
            Play.fight(hitBox, true);
        }
        assertFalse(box.opened);
        // Three more presses return to weapon type 0, so four presses make a full cycle, and that
        // weapon opens the box.
        for (int i = 0; i < 3; i++) {
            Phone.press('0');
        }
        assertEquals(0, hero.weaponType);
        int crystals = hero.bonusCount;
        Play.fight(hitBox, true);
        assertTrue(box.opened);
        assertEquals(crystals + 1, hero.bonusCount);
        // Either box marker may appear; boxCounts[0][0] must count one opening and the save must
        // hold box data.
        assertTrue(GameWorld.boxLog.indexOf("@box0&") >= 0 || GameWorld.boxLog.indexOf("@box1&") >= 0);
        assertEquals(1, GameWorld.boxCounts[0][0]);
        assertTrue(SaveManager.hasBoxData());
    }

    @Test
    public void theExitChangesTheMapAndTheBossFightEndsInResultsThenStageTwoOpens() {
        pastTheOpeningTalk();
        // Key 3 is pressed at x 560. The hero then walks right 40 at a time, healed each step,
        // until the sub-stage leaves 1; the boss map is sub-stage 8.
        Play.walkTo(560);
        Phone.press('3');
        Phone.frames(20);
        for (int i = 0; i < 40 && GameWorld.subStage == 1; i++) {
            hero.hp = hero.maxLife;
            Play.walkTo(hero.posX + 40);
        }
        Phone.frames(30);
        assertEquals(8, GameWorld.subStage);
        Play.walkTo(300);
        Play.finishTalk();
        Play.finishTalk();
        // The two boss talks leave the camera locked.
        assertTrue(GameWorld.instance.cameraLocked);
        Ghost boss = (Ghost) ((java.util.Vector) get("activeSprites")).elementAt(0);
        // A second Ghost of the same kind checks that lethal damage puts it in its dying state,
        // without ending the real fight.
        Ghost twin = new Ghost(GameWorld.instance, boss.kind, 0, boss.posX, boss.posY);
        twin.setAnimation(boss.animation);
        twin.hp = 100;
        twin.takeDamage(hero, 100, false, false, false);
        assertTrue(twin.dying);
        Play.fightBoss();
        // The level-end flag is set once the boss falls, and waitForResults then reaches the
        // pending results.
        assertTrue(((Boolean) get("levelEnding")).booleanValue());
        Play.waitForResults();
        assertTrue(((Boolean) get("resultPending")).booleanValue());
        short[] time = (short[]) get("countdownValues");
        // The countdown values must sum above zero and the grade must not be negative.
        assertTrue(time[0] + time[1] + time[2] > 0);
        assertTrue(((Number) get("grade")).intValue() >= 0);
        int souls = hero.soulScore;
        // Fire leaves the results and a last talk follows; the test then expects state 0, flags[1]
        // set, the boss logged and a save.
        Phone.press(Phone.FIRE);
        Play.finishTalk();
        Phone.frames(5);
        assertEquals(0, GameWorld.state);
        assertTrue(GameWorld.instance.flags[1]);
        assertTrue(GameWorld.eventLog.indexOf("@boss7&") >= 0);
        assertTrue(hero.soulScore >= souls);
        assertTrue(SaveManager.hasSaveData());
    }

    @Test
    public void deathShowsTheNoticeAndTheRightSoftKeyRevivesTheHeroAndLeavesForTheMap() {
        pastTheOpeningTalk();
        hero.hp = 1;
        // At 1 health a single hit is enough; walking into the first monster repeats until revival
        // becomes possible.
        for (int i = 0; i < 200 && !hero.canRevive(); i++) {
            Play.walkTo(monster(0).getBounds().getCenterX());
        }
        assertTrue(hero.canRevive());
        Phone.frames(5);
        // The left soft key must not dismiss the prompt; the right soft key revives the hero at
        // full health and returns to state 0.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(hero.canRevive());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameWorld.state);
        assertEquals(hero.maxLife, hero.hp);
        assertTrue(SaveManager.hasSaveData());
    }
}

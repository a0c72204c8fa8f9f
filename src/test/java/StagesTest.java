/*
 * Covers later stages entered straight from the world map: the stage 2 boss, stage 6's moving
 * platforms and its two-rival fight, and stage 7's effects, boss and ending back to the menu.
 * enter and beatTheBoss are the shared steps. beatTheBoss expects the hero on a boss map and
 * returns the boss so tests can check its kind.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(host.EmulatorRunner.class)
public class StagesTest {
    static Object get(Object owner, String name) {
        return Phone.get(owner, name);
    }

    static void enter(int stage) {
        NewGameTest.toWorldMap();
        Play.startStage(stage);
        // Ten frames let the stage load; state 1 is play.
        Phone.frames(10);
        assertEquals(1, GameWorld.state);
        assertEquals(stage, GameWorld.stage);
    }

    /** Into the boss area, through the talk and the fight, to the results and the script after them. */
    static Ghost beatTheBoss() {
        Play.walkTo(300);
        // The first active sprite is taken before the talks and the fight so it can still be
        // returned afterwards.
        Ghost boss = (Ghost) ((java.util.Vector) get(GameWorld.instance, "activeSprites")).elementAt(0);
        Play.finishTalk();
        Play.finishTalk();
        Play.fightBoss();
        Play.waitForResults();
        Phone.press(Phone.FIRE);
        Play.finishTalk();
        Phone.frames(5);
        return boss;
    }

    @Test
    public void stageTwoOpensFromTheWorldMapAndItsBossOpensStageThree() {
        enter(2);
        // Boss kind 3 ends stage 2; beating it sets flags[2] but not flags[3].
        assertEquals(3, beatTheBoss().kind);
        assertEquals(0, GameWorld.state);
        assertTrue(GameWorld.instance.flags[2]);
        assertFalse(GameWorld.instance.flags[3]);
        assertTrue(GameWorld.eventLog.indexOf("@boss3&") >= 0);
    }

    @Test
    public void stageSixPlatformsMoveAndCarryTheHero() {
        enter(6);
        OscillatingSprite[] platforms = (OscillatingSprite[]) get(GameWorld.class, "platforms");
        assertEquals(2, platforms.length);
        Bounds start = platforms[0].getBounds();
        int x = start.x;
        int y = platforms[1].getBounds().y;
        boolean moved = false;
        boolean rose = false;
        // Over 40 frames the first platform must move sideways and the second must move
        // vertically.
        for (int i = 0; i < 40; i++) {
            Phone.frames(1);
            moved |= platforms[0].getBounds().x != x;
            rose |= platforms[1].getBounds().y != y;
        }
        assertTrue(moved && rose);
        Bounds b = platforms[0].getBounds();
        Fighter hero = GameWorld.hero;
        // Puts the hero just above the first platform, 10 in and 6 up. After 3 frames to land, his
        // offset from the platform must hold over 15 more frames while he moves, so the platform
        // carried him.
        hero.posX = b.x + 10;
        hero.posY = b.y - 6;
        Phone.frames(3);
        int offset = hero.posX - platforms[0].getBounds().x;
        Phone.frames(15);
        assertEquals(offset, hero.posX - platforms[0].getBounds().x);
        assertTrue(hero.posX != b.x + 10);
    }

    @Test
    public void stageSixRivalsFightTheSecondJoinsBelowHalfHealthAndTheirDefeatOpensStageSeven() {
        enter(6);
        final Fighter first = (Fighter) get(GameWorld.class, "battleTwo");
        Fighter second = (Fighter) get(GameWorld.class, "battleThree");
        assertTrue(first.visible);
        assertFalse(second.visible);
        Play.walkTo(500);
        Play.finishTalk();
        Play.finishTalk();
        Phone.frames(3);
        // A thirtieth of the rival's max health per hit, with no criticals, lets the fight stop
        // just past half; with 300 max health it stops at 120 or below.
        GameWorld.hero.totalAttack = first.maxHp / 30;
        GameWorld.hero.criticalRate = 0;
        Play.fight(new Play.Target() {
            public Bounds box() {
                return first.getBodyRect();
            }

            public boolean done() {
                return first.hp <= first.maxHp / 2 - first.maxHp / 10;
            }
        }, true);
        // Waits up to 1500 frames for the second rival, healing the hero and also sleeping 10 ms
        // of real time per frame.
        for (int i = 0; i < 1500 && !second.visible; i++) {
            GameWorld.hero.hp = GameWorld.hero.maxLife;
            Phone.frames(1);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        assertTrue(second.visible);
        // A fifth of max health per hit ends the first rival within a few hits.
        GameWorld.hero.totalAttack = first.maxHp / 5;
        Play.fight(new Play.Target() {
            public Bounds box() {
                return first.getBodyRect();
            }

            public boolean done() {
                return first.hp <= 0;
            }
        }, true);
        Play.waitForResults();
        Phone.press(Phone.FIRE);
        Play.finishTalk();
        Phone.frames(5);
        assertEquals(0, GameWorld.state);
        assertTrue(GameWorld.instance.flags[6]);
    }

    @Test
    public void stageSevenHasSpotlightAndRainAndItsBossLeadsToTheEndingThenTheMenu() {
        enter(7);
        // Entering stage 7 loads the spotlight and rain images.
        assertNotNull(get(GameWorld.instance, "circleImage"));
        assertNotNull(get(GameWorld.instance, "rainImage"));
        Ghost boss = beatTheBoss();
        assertEquals(6, boss.kind);
        assertNotNull(boss.leftHand);
        // State 16 follows the boss; its scroll offset must change within 30 frames.
        assertEquals(16, GameWorld.state);
        int offset = ((Number) get(GameWorld.instance, "scrollOffset")).intValue();
        Phone.frames(30);
        assertTrue(((Number) get(GameWorld.instance, "scrollOffset")).intValue() != offset);
        // The right soft key leaves the ending; next screen 1 with menu state 0 is expected, along
        // with a save.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(3);
        assertEquals(1, Screen.nextScreen);
        assertEquals(0, Phone.number(MenuScreen.class, "state"));
        assertTrue(SaveManager.hasSaveData());
    }
}

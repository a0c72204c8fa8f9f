/*
 * Checks hero movement and combat in stage one by pressing keys, stepping frames and reading the
 * hero's position, action, mp, weapon and rage fields. Other tests share inStageOne to reach a
 * playable level from a fresh start.
 */
import static org.junit.Assert.*;

import host.EmulatorRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class HeroTest {
    static Fighter hero;

    static void inStageOne() {
        NewGameTest.toWorldMap();
        NewGameTest.startSelectedStage();
        hero = GameWorld.hero;
    }

    /**
     * Presses key, and optionally secondKey two frames later for a second jump, then returns the
     * smallest posY seen over 24 frames. A smaller y is higher, and the assertions expect the hero
     * to have landed by the end.
     */
    static int highestPointOfAJump(int key, int secondKey) {
        int top = hero.posY;
        Phone.press(key);
        for (int i = 0; i < 24; i++) {
            if (i == 2 && secondKey != 0) {
                Phone.press(secondKey);
            }
            Phone.frames(1);
            top = Math.min(top, hero.posY);
        }
        return top;
    }

    @Test
    public void heroWalksJumpsDoubleJumpsJumpsDiagonallyAndCrouches() {
        inStageOne();
        int x = hero.posX;
        int floor = hero.posY;
        // Holds right for five frames and left for six, checking that posX moves each way.
        Phone.hold(Phone.RIGHT, 5);
        assertTrue(hero.posX > x);
        x = hero.posX;
        Phone.hold(Phone.LEFT, 6);
        assertTrue(hero.posX < x);
        int single = highestPointOfAJump(Phone.UP, 0);
        assertTrue(single < floor);
        assertEquals(floor, hero.posY);
        int twice = highestPointOfAJump(Phone.UP, Phone.UP);
        // A second UP during the jump must reach higher than a single jump.
        assertTrue(twice < single);
        x = hero.posX;
        // Keys 3 and 1 jump diagonally, to the right and to the left.
        highestPointOfAJump('3', 0);
        assertTrue(hero.posX > x);
        x = hero.posX;
        highestPointOfAJump('1', 0);
        assertTrue(hero.posX < x);
        assertEquals(floor, hero.posY);
        Phone.hold(Phone.DOWN, 3);
        // Holding DOWN for three frames must leave action 2.
        assertEquals(2, hero.action);
    }

    @Test
    public void fireChainsTheAttackComboAndAttacksInTheAir() {
        inStageOne();
        Phone.frames(5);
        Phone.press(Phone.FIRE);
        int first = hero.action;
        // The first fire press starts action 8; a second press soon after must move to a later
        // action.
        assertEquals(8, first);
        Phone.frames(1);
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        assertTrue(hero.action > first);
        Phone.frames(20);
        Phone.press(Phone.UP);
        Phone.frames(2);
        // Fired two frames after UP, the attack starts in the air, above y 288.
        Phone.press(Phone.FIRE);
        assertTrue(hero.isAttackAnim());
        assertTrue(hero.posY < 288);
    }

    @Test
    public void autoFireKeepsAttackingWhileFireIsHeld() {
        // autoFire is set before the level starts. Holding fire for 12 frames with no further
        // presses must carry the combo up to action 11.
        GameMidlet.autoFire = true;
        inStageOne();
        Phone.frames(5);
        Screen.canvas.keyPressed(Phone.FIRE);
        int last = 0;
        for (int i = 0; i < 12; i++) {
            Phone.frames(1);
            last = Math.max(last, hero.action);
        }
        Screen.canvas.keyReleased(Phone.FIRE);
        assertEquals(11, last);
    }

    @Test
    public void skillsOnSevenAndNineCostMagic() {
        inStageOne();
        Phone.frames(5);
        int mp = hero.mp;
        // Skills on 7 and 9 must spend mp; with mp set to 0, pressing 7 must leave it at 0.
        Phone.press('7');
        Phone.frames(2);
        assertTrue(hero.mp < mp);
        assertTrue(hero.mainSkills.length > 0);
        Phone.frames(20);
        mp = hero.mp;
        Phone.press('9');
        Phone.frames(2);
        assertTrue(hero.mp < mp);
        assertTrue(hero.subSkills.length > 0);
        Phone.frames(20);
        mp = hero.mp;
        hero.mp = 0;
        Phone.press('7');
        Phone.frames(2);
        assertEquals(0, hero.mp);
    }

    @Test
    public void zeroSwitchesToTheNextOwnedWeaponAndHashBurstsOnlyWithFullRage() {
        inStageOne();
        Phone.frames(5);
        // 0 moves from weapon 0 to 1. With the third weapon removed and its flag cleared, the next
        // press skips 2 and goes to 3, then wraps to 0.
        Phone.press('0');
        assertEquals(1, hero.weaponType);
        hero.equipment.removeElementAt(2);
        hero.flags[2] = false;
        Phone.press('0');
        assertEquals(3, hero.weaponType);
        Phone.press('0');
        assertEquals(0, hero.weaponType);
        // # sets the world's ready flag only once rage is 500.
        Phone.press('#');
        assertFalse(GameWorld.instance.ready);
        hero.rage = 500;
        Phone.press('#');
        assertTrue(GameWorld.instance.ready);
    }
}

/*
 * Covers starting a new game, the prologue and intro scene, the stage-select world map, and saving
 * and continuing, all through key presses and frame steps in the emulator. Other tests share
 * toWorldMap and startSelectedStage to reach the map and a level. continueTheGame runs after
 * EmulatorRunner.restart and returns the restored values as one string, so a save made before the
 * restart can be compared with the game that loads it.
 */
import static org.junit.Assert.*;

import host.EmulatorRunner;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class NewGameTest {
    static int field(String name) {
        return Phone.number(GameWorld.instance, name);
    }

    /** New game from the menu, the prologue skipped with the right soft key and 0: on the world map. */
    static void toWorldMap() {
        Phone.toMenu(false);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(20);
        Phone.press('0');
        Phone.frames(6);
    }

    /**
     * Six frames let the map settle before FIRE, and 30 frames give the stage time to load.
     */
    static void startSelectedStage() {
        Phone.frames(6);
        Phone.press(Phone.FIRE);
        Phone.frames(30);
    }

    @Test
    public void newGameSetsUpTheHeroAndThePrologueScrollsThenZeroSkipsToTheWorldMap() {
        Phone.toMenu(false);
        // FIRE on the first item starts a new game in state 6. The hero is level 1, holds weapon
        // 0, has all four weapon flags and no souls, and the first stat is at level 10.
        Phone.press(Phone.FIRE);
        assertEquals(6, GameWorld.state);
        Fighter hero = GameWorld.hero;
        assertEquals(1, hero.level);
        assertEquals(0, hero.weaponType);
        assertTrue(hero.flags[0] && hero.flags[1] && hero.flags[2] && hero.flags[3]);
        assertEquals(0, hero.soulScore);
        assertEquals(10, ((Stat) ((WeaponList) hero.equipment.elementAt(0)).items.elementAt(0)).level);
        // Only the first of the seven world flags starts set.
        assertTrue(GameWorld.instance.flags[0]);
        for (int i = 1; i < 7; i++) {
            assertFalse(GameWorld.instance.flags[i]);
        }
        // The prologue text scrolls upward, so textY falls over 10 frames.
        int textY = field("textY");
        Phone.frames(10);
        assertTrue(field("textY") < textY);
        // Right soft skips to the intro scene, introStage 1. Up to 100 frames are allowed for its
        // talk to reach state 3, and 0 then skips to the map in state 0.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(20);
        assertEquals(1, field("introStage"));
        for (int i = 0; i < 100 && GameWorld.state != 3; i++) {
            Phone.frames(1);
        }
        assertEquals(3, GameWorld.state);
        Phone.press('0');
        assertEquals(0, GameWorld.state);
    }

    @Test
    public void theIntroSceneEndsOnTheWorldMapWhenItsTalkIsDone() {
        Phone.toMenu(false);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        // Pressing fire on every fifth frame during state 3 advances the talk until the scene ends
        // on the map, within 300 frames.
        for (int i = 0; i < 300 && GameWorld.state != 0; i++) {
            Phone.frames(1);
            if (GameWorld.state == 3 && i % 5 == 0) {
                Phone.press(Phone.FIRE);
            }
        }
        assertEquals(0, GameWorld.state);
    }

    @Test
    public void worldMapMovesOverSevenStagesScrollsTheTextAndStartsOnlyAnUnlockedStage() throws Exception {
        toWorldMap();
        assertEquals(1, field("levelChoice"));
        // Each stage gets up to 12 RIGHT presses, 6 frames apart, to move from 1 through to 7; a
        // further RIGHT stays on 7.
        for (int stage = 2; stage <= 7; stage++) {
            for (int i = 0; i < 12 && field("levelChoice") != stage; i++) {
                Phone.press(Phone.RIGHT);
                Phone.frames(6);
            }
            assertEquals(stage, field("levelChoice"));
        }
        Phone.press(Phone.RIGHT);
        Phone.frames(6);
        assertEquals(7, field("levelChoice"));
        // Moves back to stage 6, which is still locked.
        for (int i = 0; i < 12 && field("levelChoice") != 6; i++) {
            Phone.press(Phone.LEFT);
            Phone.frames(6);
        }
        // the stage texts fit the two-line box at 240 px; a longer one scrolls
        Method setupText = GameWorld.class.getDeclaredMethod("setupText", new Class[] {String.class});
        setupText.setAccessible(true);
        setupText.invoke(GameWorld.instance, new Object[] {"一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十"});
        Phone.frames(6);
        Phone.press(Phone.DOWN);
        assertEquals(1, field("lineCursor"));
        Phone.press(Phone.UP);
        assertEquals(0, field("lineCursor"));
        // Starting locked stage 6 leaves the map in state 0. Back on stage 1, the level starts in
        // state 1 at stage 1, sub stage 1, on a map at least as wide as the screen.
        startSelectedStage();
        assertEquals(0, GameWorld.state);
        for (int i = 0; i < 12 && field("levelChoice") != 1; i++) {
            Phone.press(Phone.LEFT);
            Phone.frames(6);
        }
        startSelectedStage();
        assertEquals(1, GameWorld.state);
        assertEquals(1, GameWorld.stage);
        assertEquals(1, GameWorld.subStage);
        assertTrue(GameWorld.map.mapWidth >= Screen.width);
    }

    @Test
    public void leavingTheGameSavesAndANewGameThenAsksBeforeErasingTheSave() {
        toWorldMap();
        startSelectedStage();
        // No save exists until the level is left through the pause menu.
        assertFalse(SaveManager.hasSaveData());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameWorld.state);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        // Three DOWN presses and FIRE open the leave prompt in state 10. Left soft confirms, and
        // after two frames screen 1 is requested and a save has been written.
        Phone.press(Phone.FIRE);
        assertEquals(10, GameWorld.state);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(2);
        assertEquals(1, Screen.nextScreen);
        assertTrue(SaveManager.hasSaveData());
        // UP then FIRE on the menu picks an item that, with a save present, asks first in menu
        // state 5; right soft cancels back to 0.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.number(MenuScreen.class, "state"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.number(MenuScreen.class, "state"));
        // FIRE again and then left soft confirm, which erases the save and starts the prologue in
        // state 6.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(2);
        assertFalse(SaveManager.hasSaveData());
        assertEquals(6, GameWorld.state);
    }

    @Test
    public void continueAfterARestartBringsBackTheSavedGame() throws Exception {
        toWorldMap();
        startSelectedStage();
        Fighter hero = GameWorld.hero;
        // These values are moved away from a new game's, so matching values after the restart must
        // have come from the save. Box counts are saved separately through saveBoxData.
        hero.soulScore = 1234;
        hero.bonusCount = 5;
        hero.weaponType = 2;
        hero.equipment.removeElementAt(3);
        ((Stat) ((WeaponList) hero.equipment.elementAt(1)).items.elementAt(0)).level = 7;
        GameWorld.instance.flags[2] = true;
        GameWorld.boxCounts[0][0] = 3;
        SaveManager.saveBoxData();
        hero.setLevel(4);
        // Lists the expected values in continueTheGame's order; the false is the value the test
        // expects for flags[3] after the fourth equipment entry is removed.
        String saved = hero.level + " " + hero.hp + " " + hero.mp + " " + hero.exp + " " + hero.totalAttack + " 1234 5 2 false 7 true 3";
        // Left soft, two DOWN presses, FIRE and left soft leave the level for the map in state 0,
        // saving on the way.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, GameWorld.state);
        // restart runs continueTheGame in a fresh start and returns its string.
        assertEquals(saved, EmulatorRunner.restart(getClass().getName(), "continueTheGame"));
    }

    public static String continueTheGame() {
        Phone.toMenu(false);
        // With a save present, the menu cursor starts on item 1, and FIRE there goes straight to
        // the map.
        assertEquals(1, Phone.number(MenuScreen.getInstance(Screen.canvas), "selectedIndex"));
        Phone.press(Phone.FIRE);
        assertEquals(0, GameWorld.state);
        Fighter hero = GameWorld.hero;
        return hero.level + " " + hero.hp + " " + hero.mp + " " + hero.exp + " " + hero.totalAttack + " " + hero.soulScore
                + " " + hero.bonusCount + " " + hero.weaponType + " " + hero.flags[3]
                + " " + ((Stat) ((WeaponList) hero.equipment.elementAt(1)).items.elementAt(0)).level
                + " " + GameWorld.instance.flags[2] + " " + GameWorld.boxCounts[0][0];
    }
}

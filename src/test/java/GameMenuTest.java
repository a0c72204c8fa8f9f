/*
 * Drives the in-level pause menu through key presses in the emulator, checking GameWorld.state and
 * private fields that Phone reads by reflection. Each test enters stage one, opens the menu with
 * the left soft key, walks its tabs, rows and sub pages, and asserts the state number and field
 * values after each press.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(host.EmulatorRunner.class)
public class GameMenuTest {
    static int field(String name) {
        return Phone.number(GameWorld.instance, name);
    }

    /**
     * Waits five frames in the stage before pressing left soft; the menu must then open in state 5
     * on tab 0.
     */
    static void openMenu() {
        HeroTest.inStageOne();
        Phone.frames(5);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameWorld.state);
        assertEquals(0, field("pauseTab"));
    }

    static void toRow(int row) {
        // Presses DOWN until the cursor reaches row, so it only ends if that row can be reached.
        while (field("menuIndex") != row) {
            Phone.press(Phone.DOWN);
        }
    }

    @Test
    public void systemPageSettingsAndHelpThenBackToTheLevel() {
        openMenu();
        Phone.press(Phone.FIRE);
        assertTrue(((Boolean) Phone.get(GameWorld.instance, "settingsOpen")).booleanValue());
        // Row 2 of the settings page turns auto fire on.
        toRow(2);
        Phone.press(Phone.FIRE);
        assertTrue(GameMidlet.autoFire);
        // Right soft closes settings. Row 1 then leads to state 15, and after DOWN the left soft
        // key opens state 13, whose first text line begins the subtitle text.
        Phone.press(Phone.RIGHT_SOFT);
        toRow(1);
        Phone.press(Phone.FIRE);
        assertEquals(15, GameWorld.state);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(13, GameWorld.state);
        String[] lines = (String[]) Phone.get(GameWorld.class, "menuLines");
        assertTrue(GameWorld.subtitleText.startsWith(lines[0]));
        Phone.press(Phone.DOWN);
        assertEquals(1, GameWorld.lastSubmenu);
        // Each right soft press backs out one level: 13 to 15, 15 to 5, and 5 back to state 1.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(15, GameWorld.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameWorld.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, GameWorld.state);
    }

    @Test
    public void backToTheWorldMapAsksFirstAndSaves() {
        openMenu();
        toRow(2);
        Phone.press(Phone.FIRE);
        // Row 2 first asks for confirmation in state 10. Right soft cancels back to 5, and
        // confirming with left soft leaves for state 0 and writes a save.
        assertEquals(10, GameWorld.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameWorld.state);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, GameWorld.state);
        assertTrue(SaveManager.hasSaveData());
    }

    @Test
    public void statusPageAndWeaponPagesFollowTheTabs() {
        openMenu();
        // Right steps through tabs 0, 1 and 2 and wraps from 2 to 0; Left wraps from 0 back to 2.
        Phone.press(Phone.RIGHT);
        assertEquals(1, field("pauseTab"));
        Phone.press(Phone.RIGHT);
        assertEquals(2, field("pauseTab"));
        Phone.press(Phone.DOWN);
        assertEquals(1, field("skillSetIndex"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, field("pauseTab"));
        Phone.press(Phone.LEFT);
        assertEquals(2, field("pauseTab"));
    }

    @Test
    public void holdingFiveStrengthensWithSoulsAndTheLeftSoftKeyEnchantsWithACrystal() {
        StageOneTest.pastTheOpeningTalk();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameWorld.state);
        // Left wraps from tab 0 to tab 2, and after DOWN the left soft key opens tab 3 on the
        // chosen weapon entry.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(3, field("pauseTab"));
        WeaponList weapon = (WeaponList) Phone.get(GameWorld.instance, "currentEntry");
        Stat stat = (Stat) weapon.items.elementAt(0);
        GameWorld.hero.soulScore = 10;
        // Fire is pressed and released over separate frames, and the 10 souls move into the first
        // stat's accumulated value.
        Screen.canvas.keyPressed(Phone.FIRE);
        Phone.frames(1);
        Screen.canvas.keyReleased(Phone.FIRE);
        Phone.frames(1);
        assertEquals(0, GameWorld.hero.soulScore);
        assertEquals(10, stat.accumulated);
        // With one bonus, the left soft key spends it on the stat; with none left, a second press
        // changes nothing and sets message index 1.
        GameWorld.hero.bonusCount = 1;
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, GameWorld.hero.bonusCount);
        assertEquals(1, stat.bonus);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, stat.bonus);
        assertEquals(1, field("enchantMessageIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, field("pauseTab"));
    }
}

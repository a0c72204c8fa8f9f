/*
 * Walks through the start-up splash and the main menu with key presses. It checks MenuScreen's
 * state and cursor, GameMidlet's settings, the music player, and the emulator's record of platform
 * requests and midlet destruction. Each test begins from a new midlet through Phone.start or
 * Phone.toMenu, and private fields are read by reflection.
 */
import static org.junit.Assert.*;

import host.EmulatorRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class IntroMenuTest {
    private static int menuState() {
        // state is read from the MenuScreen class itself, so it is a static field; selectedIndex
        // below belongs to the instance returned by getInstance.
        return Phone.number(MenuScreen.class, "state");
    }

    private static int selected() {
        return Phone.number(MenuScreen.getInstance(Screen.canvas), "selectedIndex");
    }

    /**
     * Presses DOWN until the cursor reaches index, then FIRE; the loop only ends if that index can
     * be reached.
     */
    private static void select(int index) {
        while (selected() != index) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void leftSoftKeyTurnsSoundOnAndTheLogoLeadsToTheMenu() {
        Phone.start();
        // After 31 frames the splash waits for the sound choice and still shows screen 0; left
        // soft turns sound on and creates a player.
        Phone.frames(31);
        assertEquals(0, Screen.nextScreen);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(GameMidlet.soundOn);
        assertNotNull(Phone.get(MusicPlayer.getInstance(), "player"));
        // Sixty more frames end the logo and request screen 1. Two more frames let nextFrame load
        // the menu in state 0, with the music still playing.
        Phone.frames(60);
        assertEquals(1, Screen.nextScreen);
        Phone.frames(2);
        assertEquals(0, menuState());
        assertNotNull(Phone.get(MusicPlayer.getInstance(), "player"));
    }

    @Test
    public void fireTurnsSoundOffAndTheMenuStaysSilent() {
        Phone.start();
        Phone.frames(31);
        // Fire chooses sound off, so no player exists even once the menu is up.
        Phone.press(Phone.FIRE);
        assertFalse(GameMidlet.soundOn);
        Phone.frames(62);
        assertEquals(0, menuState());
        assertNull(Phone.get(MusicPlayer.getInstance(), "player"));
    }

    @Test
    public void cursorWrapsOverTheSevenItems() {
        Phone.toMenu(false);
        assertEquals(0, selected());
        // There are seven items, 0 to 6: UP from 0 wraps to 6 and DOWN from 6 wraps to 0, while
        // RIGHT and LEFT move like DOWN and UP.
        Phone.press(Phone.UP);
        assertEquals(6, selected());
        Phone.press(Phone.DOWN);
        assertEquals(0, selected());
        Phone.press(Phone.RIGHT);
        assertEquals(1, selected());
        Phone.press(Phone.LEFT);
        assertEquals(0, selected());
    }

    @Test
    public void continueWithoutSaveShowsANoticeThatAKeyCloses() {
        Phone.toMenu(false);
        // Runs twice to show the notice opens again after being closed. Each time, state 11 shows
        // the notice and right soft returns both the world and the menu to state 0.
        for (int i = 0; i < 2; i++) {
            select(1);
            assertEquals(11, GameWorld.state);
            assertEquals("游戏没有存档", GameWorld.noticeLines[0]);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(0, GameWorld.state);
            assertEquals(0, menuState());
        }
    }

    @Test
    public void settingsChangeAndTakeEffect() {
        Phone.toMenu(true);
        select(2);
        assertEquals(2, menuState());
        // FIRE toggles the row under the cursor: sound off and then on again, then volume level 2,
        // then auto fire.
        Phone.press(Phone.FIRE);
        assertFalse(GameMidlet.soundOn);
        assertNull(Phone.get(MusicPlayer.getInstance(), "player"));
        Phone.press(Phone.FIRE);
        assertTrue(GameMidlet.soundOn);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, MusicPlayer.volumeLevel);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(GameMidlet.autoFire);
        Phone.press(Phone.DOWN);
        // Compares against the value read before the press, so the check holds whichever way the
        // setting starts.
        boolean slow = GameMidlet.isOpenCriticalSlow;
        Phone.press(Phone.FIRE);
        assertEquals(!slow, GameMidlet.isOpenCriticalSlow);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, menuState());
    }

    @Test
    public void helpShowsTheThreeTopicsAndTheirTextScrolls() {
        Phone.toMenu(false);
        select(3);
        assertEquals(6, menuState());
        String[] topics = {GameWorld.titleText, GameWorld.subtitleText, GameWorld.footerText};
        for (int topic = 0; topic < 3; topic++) {
            // lastSubmenu is the topic cursor on the help list (state 6) and also the scroll line
            // inside a topic (state 3). The topic's first text line must be non-empty and begin
            // that topic's text.
            assertEquals(topic, GameWorld.lastSubmenu);
            Phone.press(Phone.LEFT_SOFT);
            assertEquals(3, menuState());
            String[] lines = (String[]) Phone.get(GameWorld.class, "menuLines");
            assertTrue(lines[0].length() > 0 && topics[topic].startsWith(lines[0]));
            Phone.press(Phone.DOWN);
            assertEquals(1, GameWorld.lastSubmenu);
            Phone.press(Phone.UP);
            assertEquals(0, GameWorld.lastSubmenu);
            // Right soft leaves the text and returns to the list in state 6.
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(6, menuState());
            // After scrolling back up, the shared cursor is 0, so topic+1 DOWN presses reach the
            // next topic; e.g. after topic 1, two presses reach 2.
            for (int i = 0; i <= topic; i++) {
                Phone.press(Phone.DOWN);
            }
        }
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, menuState());
    }

    @Test
    public void aboutShowsTheAboutTextOfTt() {
        Phone.toMenu(false);
        select(4);
        // About opens state 4, whose first line begins aboutText; right soft returns to the menu.
        assertEquals(4, menuState());
        String[] lines = (String[]) Phone.get(GameWorld.class, "menuLines");
        assertTrue(GameWorld.aboutText.startsWith(lines[0]));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, menuState());
    }

    @Test
    public void moreGamesConfirmsThenOpensTheUrlAndExits() {
        Phone.toMenu(false);
        select(5);
        // More games asks first, in state 7. Left soft cancels; right soft accepts, sends the
        // platform request and destroys the midlet, which clears GameMidlet.instance.
        assertEquals(7, menuState());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, menuState());
        select(5);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("http://localhost/", EmulatorRunner.platformRequest);
        assertTrue(EmulatorRunner.destroyed);
        assertNull(GameMidlet.instance);
    }

    @Test
    public void exitConfirmsShowsTheNextStepThenExits() {
        Phone.toMenu(false);
        select(6);
        // Exit asks first, in state 1; left soft cancels.
        assertEquals(1, menuState());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, menuState());
        // without the payment config the list ends at 5, drawn as exit
        SmsPayment.configLoaded = false;
        // UP now lands on 5, and FIRE there opens the same exit dialog state 1 that item 6 did.
        Phone.press(Phone.UP);
        assertEquals(5, selected());
        Phone.press(Phone.FIRE);
        assertEquals(1, menuState());
        // The first right soft press only moves the dialog to step 1; the midlet is destroyed on
        // the second.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.number(MenuScreen.getInstance(Screen.canvas), "dialogStep"));
        assertFalse(EmulatorRunner.destroyed);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(EmulatorRunner.destroyed);
        assertNull(GameMidlet.instance);
    }

    @Test
    public void pauseStopsTheGameAndItsMusicAndShowingTheCanvasAgainResumesThem() throws Exception {
        Phone.toMenu(true);
        int tick = Screen.tick;
        // pauseApp stops the music and pauses the canvas, so five frames leave tick unchanged.
        Phone.midlet.pauseApp();
        assertNull(Phone.get(MusicPlayer.getInstance(), "player"));
        Phone.frames(5);
        assertEquals(tick, Screen.tick);
        // Pointing the private thread field at the test thread makes showNotify skip starting a
        // real loop. Only the resume path runs, and the frames stay under the test's control.
        java.lang.reflect.Field loop = Screen.class.getDeclaredField("thread");
        loop.setAccessible(true);
        loop.set(Screen.canvas, Thread.currentThread());
        Screen.canvas.showNotify();
        assertNotNull(Phone.get(MusicPlayer.getInstance(), "player"));
        Phone.frames(5);
        // After resume, each frame advances tick by one.
        assertEquals(tick + 5, Screen.tick);
    }
}

import static org.junit.Assert.*;

import host.EmulatorRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class IntroMenuTest {
    @Test
    public void splashAsksForSoundThenTheLogoLeadsToTheMenu() {
        Phone.start();
        Phone.frames(31);
        assertEquals(0, Screen.nextScreen);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(GameMidlet.sfxOn);
        Phone.frames(60);
        assertEquals(1, Screen.nextScreen);
        Phone.frames(2);
        assertEquals(0, Phone.number(MenuScreen.class, "state"));
        assertNotNull(Phone.get(MusicPlayer.getInstance(), "player"));
    }
}

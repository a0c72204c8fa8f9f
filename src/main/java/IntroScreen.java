/*
 * Shows an intro in two stages: a static picture that, once 30 update ticks have passed, shows two
 * corner buttons and waits for one of two keys choosing sound on or off, then a timed three-slot
 * animation over a centred backdrop that ends by writing 1 to Screen.nextScreen. load reads the
 * game name, about text, debug flag and three help strings from text resources into shared static
 * fields, and loads the images. paint and update both read the state byte and the timer, and
 * release drops the images and the singleton. load must run before paint, since paint draws the
 * images it sets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen implements Drawable {

    /**
     * Single shared instance; release clears it, so the next getInstance builds a fresh one.
     */
    private static IntroScreen instance;
    /**
     * Counts ticks: in state 0 update advances it and holds it at 30; in state 1 paint advances it
     * once per frame and resets it after 55.
     */
    private int timer = 0;
    /**
     * Filled by load from /g/G_i.png for each index i except 8, which stays null.
     */
    private Image[] glyphImages;
    private Image fingerImage;
    private Image buttonImage;
    private Image showImage;
    /**
     * 0 while waiting for the sound choice, 1 once beginGame has started the animation.
     */
    private byte state;

    /**
     * Creates the instance lazily; the constructor does not keep the screen argument.
     */
    public static IntroScreen getInstance(Screen screen) {
        if (instance == null) {
            instance = new IntroScreen(screen);
        }
        return instance;
    }

    private IntroScreen(Screen screen) {
    }

    @Override
    public final void onPause() {
        Screen.canvas.pause();
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void load() {
        SmsPayment.loadConfig();
        String text;
        // Each setting is read the same way: find its key, then the next '=', then the next CRLF,
        // and take the text between; every value line must therefore end with \r\n, or substring
        // gets -1 and throws.
        String configText = GraphicsUtil.readResource("/tt");
        // A missing or empty resource stops loading here, before any image is loaded.
        if (configText == null || (text = configText).equals("")) {
            return;
        }

        int gameNameStart = text.indexOf("@gamename=");
        int gameNameEq = text.indexOf("=", gameNameStart);
        int gameNameEnd = text.indexOf("\r\n", gameNameEq);

        // The game name is stored in SaveManager.saveBase and also passed to setBaseName.
        SaveManager.setBaseName(SaveManager.saveBase = text.substring(gameNameEq + 1, gameNameEnd));

        int aboutStart = text.indexOf("@about");
        int aboutEq = text.indexOf("=", aboutStart);
        int aboutEnd = text.indexOf("\r\n", aboutEq);
        GameWorld.aboutText = text.substring(aboutEq + 1, aboutEnd);

        configText = GraphicsUtil.readResource("/option/init.txt");
        if (configText == null || (text = configText).equals("")) {
            return;
        }

        int debugStart = text.indexOf("@isDebug", 0);
        int debugEq = text.indexOf("=", debugStart);
        int debugEnd = text.indexOf("\r\n", debugEq);
        String debugValue = text.substring(debugEq + 1, debugEnd);
        // Any value other than exactly true or false leaves debugMode as it was.
        if (debugValue.equals("true")) {
            Screen.debugMode = true;
        } else if (debugValue.equals("false")) {
            Screen.debugMode = false;
        }
        configText = GraphicsUtil.readResource("/help");
        text = configText;
        int helpStart = configText.indexOf("@helpo");
        int helpEq = text.indexOf("=", helpStart);
        int helpEnd = text.indexOf("\r\n", helpEq);
        GameWorld.titleText = text.substring(helpEq + 1, helpEnd);
        GraphicsUtil.debugLog("GameCanvas.helpOperate", new StringBuffer().append(GameWorld.titleText).toString());
        int propStart = text.indexOf("@helpp");
        int propEq = text.indexOf("=", propStart);
        int propEnd = text.indexOf("\r\n", propEq);
        GameWorld.subtitleText = text.substring(propEq + 1, propEnd);
        GraphicsUtil.debugLog("helpProp", new StringBuffer().append(GameWorld.subtitleText).toString());
        int qStart = text.indexOf("@helpq");
        int qEq = text.indexOf("=", qStart);
        int qEnd = text.indexOf("\r\n", qEq);
        GameWorld.footerText = text.substring(qEq + 1, qEnd);
        int glyphCount = 10;
        this.glyphImages = new Image[glyphCount];
        for (int i = 0; i < this.glyphImages.length; i++) {
            if (i != 8) {

                this.glyphImages[i] = GraphicsUtil.loadImage(new StringBuffer("/g/G_").append(i).append(".png").toString());
            }
        }
        this.fingerImage = GraphicsUtil.loadImage("/g/finger.png");
        this.buttonImage = GraphicsUtil.loadImage("/g/button.png");
        this.showImage = GraphicsUtil.loadImage("/g/show.png");
        // Resetting timer and state makes a reload start again at the sound-choice stage.
        this.timer = 0;
        this.state = 0;
    }

    @Override
    public final void paint(Graphics g) {
        GraphicsUtil.fillScreen(g, 0);
        if (this.state == 0) {
            g.drawImage(this.showImage, Screen.width >> 1, 30, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(this.fingerImage, Screen.width >> 1, 30 + this.showImage.getHeight() + 10, Graphics.TOP | Graphics.HCENTER);
            GraphicsUtil.resetClip(g);
            // The button prompts appear only once update has held the timer at 30, which is also
            // when update starts accepting keys.
            if (this.timer < 30) {
                return;
            }
            g.drawImage(this.glyphImages[9], Screen.width >> 1, Screen.height - 50, Graphics.TOP | Graphics.HCENTER);
            // Each clip is a 40x17 box in a bottom corner; the button image is drawn flush in the
            // left box and 17 pixels higher in the right one, so the right box shows the image's
            // second 17-pixel strip.
            g.setClip(0, Screen.height - 17, 40, 17);
            g.drawImage(this.buttonImage, 0, Screen.height - 17, 0);
            g.setClip(Screen.width - 40, Screen.height - 17, 40, 17);
            g.drawImage(this.buttonImage, Screen.width - 40, Screen.height - 17 - 17, 0);
            GraphicsUtil.resetClip(g);
            return;
        }
        // In state 1 the timer advances here, once per paint, because update does nothing in this
        // state.
        timer++;
        // Shift binds looser than minus, so this is (width - imageWidth) / 2, centring the
        // backdrop; for example width 240 and image width 200 give 20.
        int baseX = Screen.width - this.glyphImages[7].getWidth() >> 1;
        int baseY = Screen.height - this.glyphImages[7].getHeight() >> 1;
        g.drawImage(this.glyphImages[7], baseX, baseY, 0);
        int leftOffsetY = 0;
        int midOffsetY = 0;
        int rightOffsetY = 0;
        Image leftImage;
        Image midImage;
        Image rightImage;
        // Each two-tick window picks the images for the left, middle and right slots; null leaves
        // a slot empty, and an offset of 5 moves that slot's image 5 pixels down.
        if (this.timer < 10) {
            leftImage = this.fingerImage;
            midImage = this.glyphImages[4];
            rightImage = this.glyphImages[3];
        } else if (this.timer >= 10 && this.timer < 12) {
            rightImage = this.glyphImages[2];

            midImage = this.glyphImages[2];

            leftImage = this.glyphImages[2];
        } else if (this.timer >= 12 && this.timer < 14) {
            rightImage = this.glyphImages[1];

            midImage = this.glyphImages[1];

            leftImage = this.glyphImages[1];
        } else if (this.timer >= 14 && this.timer < 16) {
            rightImage = this.glyphImages[2];

            midImage = this.glyphImages[0];

            leftImage = this.glyphImages[2];
        } else if (this.timer >= 16 && this.timer < 18) {
            rightImage = this.glyphImages[1];

            midImage = null;

            leftImage = this.glyphImages[1];
        } else if (this.timer >= 18 && this.timer < 20) {
            rightImage = this.glyphImages[2];

            midImage = this.glyphImages[0];

            leftImage = this.glyphImages[2];
        } else if (this.timer >= 20 && this.timer < 22) {
            rightImage = this.glyphImages[1];

            midImage = null;

            leftImage = this.glyphImages[1];
        } else if (this.timer >= 22 && this.timer < 24) {
            rightImage = this.glyphImages[2];

            midImage = this.glyphImages[0];

            leftImage = this.glyphImages[2];
        } else if (this.timer >= 24 && this.timer < 26) {
            midImage = null;

            leftImage = null;

            rightImage = this.glyphImages[1];
        } else if (this.timer >= 26 && this.timer < 28) {
            leftImage = this.glyphImages[0];
            midImage = this.fingerImage;
            midOffsetY = 5;
            rightImage = this.glyphImages[2];
        } else if (this.timer >= 28 && this.timer < 30) {
            leftImage = null;
            midOffsetY = 0;

            midImage = this.fingerImage;

            rightImage = this.glyphImages[1];
        } else if (this.timer >= 30 && this.timer < 32) {
            leftImage = this.glyphImages[0];

            midImage = this.fingerImage;

            rightImage = this.glyphImages[2];
        } else if (this.timer >= 32 && this.timer < 34) {
            leftImage = null;

            midImage = this.fingerImage;

            rightImage = this.glyphImages[1];
        } else if (this.timer >= 34 && this.timer < 36) {
            leftImage = this.glyphImages[0];

            midImage = this.fingerImage;

            rightImage = this.glyphImages[0];
        } else if (this.timer >= 36 && this.timer < 38) {
            rightImage = null;
            leftOffsetY = 5;
            midImage = this.fingerImage;

            leftImage = this.glyphImages[5];
        } else if (this.timer >= 40 && this.timer < 42) {
            leftOffsetY = 0;
            midImage = this.fingerImage;
            rightImage = this.glyphImages[0];
            leftImage = this.glyphImages[5];
        } else if (this.timer >= 42 && this.timer < 44) {
            midImage = this.fingerImage;

            rightImage = null;

            leftImage = this.glyphImages[5];
        } else if (this.timer >= 44 && this.timer < 46) {
            midImage = this.fingerImage;

            rightImage = this.glyphImages[0];

            leftImage = this.glyphImages[5];
        } else if (this.timer >= 4 && this.timer < 48) {
            midImage = this.fingerImage;

            rightImage = null;

            leftImage = this.glyphImages[5];
        } else if (this.timer >= 50 && this.timer < 52) {
            rightOffsetY = 5;
            midImage = this.fingerImage;
            rightImage = this.glyphImages[6];
            leftImage = this.glyphImages[5];
        } else {
            rightOffsetY = 0;
            midImage = this.fingerImage;
            rightImage = this.glyphImages[6];
            leftImage = this.glyphImages[5];
        }
        // Slots are 51x44 boxes at x offsets 42, 94 and 146 and y offset 80 from the backdrop,
        // each image centred in its box; for example, a 31-wide image in the left slot lands at
        // baseX + 42 + 10.
        if (leftImage != null) {
            g.drawImage(leftImage, baseX + 42 + (51 - leftImage.getWidth()) / 2, baseY + 80 + (44 - leftImage.getHeight()) / 2 + leftOffsetY, 0);
        }
        if (midImage != null) {
            g.drawImage(midImage, baseX + 94 + (51 - midImage.getWidth()) / 2, baseY + 80 + (44 - midImage.getHeight()) / 2 + midOffsetY, 0);
        }
        if (rightImage != null) {
            g.drawImage(rightImage, baseX + 146 + (51 - rightImage.getWidth()) / 2, baseY + 80 + (44 - rightImage.getHeight()) / 2 + rightOffsetY, 0);
        }
        // After 55 animation frames the timer resets and 1 is written to Screen.nextScreen.
        if (this.timer > 55) {
            this.timer = 0;
            Screen.nextScreen = 1;
        }
    }

    @Override
    public final void release() {
        // Dropping the image references and the singleton before System.gc lets the images be
        // reclaimed; a later getInstance returns a new object that needs load again.
        this.glyphImages = null;
        this.fingerImage = null;
        this.buttonImage = null;
        this.showImage = null;
        instance = null;
        System.gc();
    }

    @Override
    public final void update() {
        if (this.state == 0) {
            this.timer++;
            // Clamping at 30 stops the timer growing while the screen waits for a key.
            if (this.timer >= 30) {
                this.timer = 30;
            }
            if (this.timer < 30) {
                return;
            }
            // Key 32 starts with sound on and key 80 with sound off; both go through beginGame,
            // and the return skips the second check in the same tick.
            if (Screen.isKeyPressed(32, false, false)) {
                GameMidlet.soundOn = true;
                beginGame();
                return;
            }
            if (Screen.isKeyPressed(80, false, false)) {
                GameMidlet.soundOn = false;
                beginGame();
            }
        }
    }

    /**
     * Switches to the animation stage with a fresh timer; music starts only if soundOn is true, so
     * callers must set it first.
     */
    private void beginGame() {
        this.state = 1;
        this.timer = 0;
        if (GameMidlet.soundOn) {
            MusicPlayer.getInstance().play("/g/G_M.mid", "audio/midi", false);
        }
    }

}

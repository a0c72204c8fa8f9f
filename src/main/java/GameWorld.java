/*
 * Runs one level of an action game on a MIDP canvas, together with the screens around it: the
 * loading bar, the level-select strip, the pause menu with equipment strengthening and enchanting,
 * dialog and SMS payment screens, the combat loop and a script interpreter for story events.
 * GameWorld is a singleton, and most of its fields are static, so other game classes share the
 * state byte, camera, hero, map and script vectors through it. getInstance and load() run once,
 * startLevel() builds each map, and update() and paint() then run every frame, both switching on
 * the byte state. Script events arrive as vectors of Entity groups. processEvents starts each
 * group, and any event that keeps running is finished by update code calling release() and then
 * advanceEvents(), which pulls the next group.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld implements Drawable {
    /**
     * Set by getInstance and passed to SaveManager.setGame and Fighter.getInstance in load().
     * release() clears it, so the next getInstance builds a fresh world with constructor defaults.
     */
    public static GameWorld instance;
    private Screen screen;
    /**
     * Cached EffectFactory singleton, bound to this world by setWorld in every startLevel.
     */
    private static EffectFactory effectFactory;
    /**
     * Byte that selects the branch in both update() and paint(). Values used here: 0 level select,
     * 1 normal play, 2 loading bar, 3 dialogue over the scene, 4 win text, 5 pause menu, 6 intro,
     * 7 and 8 scripted camera moves, 9 purchase list, 10 yes/no dialog, 11 notice, 12 SMS waiting,
     * 13 text view, 14 about text, 15 help list, 16 ending crawl, 17 SMS confirmation. Popup
     * screens push the state they cover onto stateStack, and popState returns to it.
     */
    public static byte state;
    /**
     * World coordinates of the view's top-left corner; every world draw subtracts them.
     * updateCamera and updateGame keep each one between 0 and the map size minus the view size.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * While above zero, updateGame advances only effects and counts this down by one per frame, so
     * the rest of the scene holds still for that many frames.
     */
    public static int freezeTicks;
    /**
     * Point the camera eases toward in updateGame. It is recomputed each frame from the hero or
     * from a scripted focus point.
     */
    private static int cameraTargetX;
    private static int cameraTargetY;
    /**
     * Viewport size, copied from Screen in load(). Used for camera clamping and for the stage 7
     * rain and spotlight fills.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Current map renderer. It is created on the first startLevel and reused afterwards; its
     * scenes and data are released before each new map loads.
     */
    public static MapRenderer map;
    public static Fighter hero;
    /**
     * Two scripted opponents, built only by loadPhase for stage 6 map 8. They are null on every
     * other map, which is why updateGame, updateBattle and drawWorld test them first or check the
     * stage and map.
     */
    private static Fighter battleTwo;
    private static Fighter battleThree;
    /**
     * Object pools for the current map. startLevel replaces each one with an empty array, and the
     * add and obtain methods grow a pool one slot at a time by copying it into a new, longer
     * array.
     */
    private Effect[] effects;
    private Enemy[] monsters;
    private static OscillatingSprite[] platforms;
    private Sprite2[] decorations;
    private Spawner[] spawners;
    private Actor[] floatActors;
    private TreasureBox[] treasures;
    /**
     * Seven rows of one byte each, the same 7x1 shape that load() gives boxCounts for a new game.
     */
    public static byte[][] boxTotals = {{16}, {14}, {14}, {7}, {13}, {12}, {20}};
    /**
     * Allocated as 7x1 and zeroed for a new game, then written out at once through
     * SaveManager.saveBoxData.
     */
    public static byte[][] boxCounts;
    /**
     * Vector of Ghost objects for the current map; null until getOrAddGhost first runs. It holds
     * at most one entry per kind. startLevel clears each entry's animation references before
     * dropping the vector.
     */
    private Vector activeSprites;
    private Image lifeBarImage;
    private Image weaponLogoImage;
    private Image chainAttackImage;
    private Image circleImage;
    private Image rainImage;
    private static Image bannerImage;
    private static Image softLeftImage;
    private static Image softRightImage;
    private static Image arrowImage;
    private static Image nextImage;
    private static Image digitFont;
    public static Image numberImage;
    private static Image edgeImage;
    private static Image fillImage;
    private static Image panelBack;
    private static Image panelFrame;
    private Image selectorImage;
    private Image marker;
    private Image healthBarFill;
    private Image energyBarFill;
    private Image expBarFill;
    private Image comboBarFill;
    /**
     * Incremented at the top of every update(). Its low bits drive blinking: bit 0 gives
     * every-other-frame steps, and frameCounter & 7 blinks the strengthening hint. startLevel
     * resets it to 0.
     */
    private static int frameCounter;
    /**
     * Append-only record of finished script events, stored as "@<name>&" tokens after a fixed
     * prefix. advanceEvents appends to it, isEventEnded searches it, and a new game restores the
     * prefix alone.
     */
    public static String eventLog = "\u5df2\u7ed3\u675f\u4e8b\u4ef6";
    public static String bonusLog = "\u5df2\u5220\u9664\u9053\u5177";
    public static String boxLog = "\u5df2\u5220\u9664\u7bb1\u5b50";
    /**
     * Level unlock table, one entry per level: seven for a new game, with only the first true. The
     * index is the level minus 1. unlockLevel sets entries and event 37 clears them. The level
     * list draws locked tiles and refuses to start a level whose entry is false.
     */
    public boolean[] flags;
    /**
     * Set when a trigger area starts its script; cleared when advanceEvents runs out of groups.
     */
    public static boolean paused;
    /**
     * True during a boss fight. Event 32 sets it. A new map, the end of the result screen or the
     * end of a boss script clears it. While set, no trigger script can start, and the stage 6
     * opponents run their AI.
     */
    private static boolean bossActive;
    /**
     * True from the end of the 2.5 second level-end wait until key 16 is pressed; while set,
     * updateGame only waits for that key.
     */
    private boolean resultShown;
    /**
     * True from startTimer until 2.5 seconds have passed. The scene keeps updating during that
     * time, and the critical flash keeps the slow frame rate.
     */
    private boolean levelEnding;
    /**
     * Gates drawResultPanels; set and cleared together with resultShown.
     */
    private boolean resultPending;
    /**
     * Raised by startCriticalHit and passed to the damage calls as the critical flag. drawWorld
     * plays the four-corner flash while it is set and clears it after four frames.
     */
    private static boolean criticalHit;
    /**
     * These two flags record which question the yes/no dialog (state 10) is asking, so the confirm
     * key knows whether to leave for the main menu or for the level list.
     */
    private static boolean confirmReturnMenu;
    private static boolean confirmReturnMap;
    /**
     * Loading tips. advanceLoad picks one at random each time the loading screen opens, provided
     * the array is set.
     */
    public static String[] labels;
    /**
     * The chosen tip, wrapped to the screen width minus 10 and drawn centred by drawLoadBar.
     */
    private static String[] loadText;
    /**
     * Vector of BonusItem trigger areas for the map. checkStartEvent starts a script when the hero
     * walks into one, and advanceEvents removes the area once its script ends.
     */
    public static Vector activeTriggers;
    /**
     * Vector of Bounds hazards that checkHits tests each frame; only entries with damageType 0
     * hurt the hero.
     */
    public static Vector hitAreas;
    /**
     * Script queue played when a map starts. It is null when the map has none, and
     * startIntroSequence then arms the actor script instead.
     */
    public static Vector introScript;
    /**
     * FloatingNumber popups. They are updated and pruned each frame, drawn above the monsters, and
     * emptied by startLevel.
     */
    public static Vector floatingNumbers = new Vector();
    private boolean needsSetup;
    /**
     * Ending crawl state for state 16. scrollOffset counts the pixels the text has risen; event 47
     * sets scrollLimit to the total text height.
     */
    private short scrollOffset;
    private short scrollLimit;
    /**
     * One row per level from /start.txt, holding map path, x, y and facing code as strings; the
     * row index is the level minus 1. Set to null once a level starts from the list, and rebuilt
     * each time loadStartData runs.
     */
    private String[][] startPoints;
    /**
     * Current level number, 1-based. unlockLevel sets it as a side effect, and so does the level
     * list. subStage holds the map number parsed from the map file name.
     */
    public static int stage;
    public static int subStage;
    private static Image[] overlayImages;
    private static Image[] flashFrames;
    public static Image[] slotImages;
    public static Image iconImage;
    public static Image damageDigits;
    public static Image levelUpIcon;
    /**
     * Ending text wrapped for the screen. It is loaded only on stage 7 and is null otherwise;
     * event 47 starts the crawl only when it is present.
     */
    private static String[] endingLines;
    private Image[] panelImages;
    private Image digitSheet;
    /**
     * Time in milliseconds at which the current level run began. Each level's first map resets it,
     * and the result screen's clock and grade read it.
     */
    private static long levelStartTime;
    private static AniData purpleSoulAni;
    private static Image frameCorner;
    private static Image frameBorder;
    private static Image frameTopBar;
    public static Image buttonImage;
    private static Image titleImage;
    private static Image buttonLeftImage;
    private static Image buttonRightImage;
    private static Image frameBottomBar;
    private static Image frameBottomLine;
    private static Image frameBottomRepeat;
    private static Image frameSideBar;
    private Image httImage;
    private Image httHighImage;
    private Image hydImage;
    private Image hkImage;
    private static Image fontImage;
    private Image digitImage;
    public static Image menuArrowImage;
    private Image magicImage;
    private Image headerImage;
    private Image tabHeader;
    private Image menuHeader;
    private Image detailHeader;
    private Image czImage;
    private static Image cachedImage;
    private Image bwImage;
    private Image hnImage;
    /**
     * Two scroll messages for the enchant key on the detail tab. Index 0 follows the weapon name
     * when a crystal is spent; index 1 is shown alone when no crystal is left.
     */
    private String[] enchantTexts = {"\u9644\u9b54\u9b54\u6676\u77f3\u6210\u529f\uff01", "\u6ca1\u6709\u9b54\u6676\u77f3\uff01"};
    /**
     * State of that scrolling message: which text to show, how many passes remain (it starts at
     * 3), whether it is shown, the scroll distance at which one pass ends, and the current scroll
     * distance.
     */
    private byte enchantMessageIndex;
    private byte messageRepeat;
    private boolean messageVisible;
    private short messageMaxWidth;
    private short messageOffset;
    /**
     * Elements 0 to 2 are drawn side by side in alternating colours as the hold-to-strengthen
     * hint. Element 3 replaces them when the hero has no souls left.
     */
    private String[] strengthenTexts = {"\u6309\u4f4f", "5", "\u952e\u5f3a\u5316", "\u9b54\u9b42\u5df2\u7ecf\u7528\u5b8c\uff01"};
    /**
     * Index of the equipment group shown on the equipment tab (pause tab 2); cycleIndex wraps it
     * over hero.equipment.
     */
    private int skillSetIndex = 0;
    /**
     * Selected stat row on the detail tab; it wraps over the group's items.
     */
    private int statIndex;
    /**
     * Burst flag, set by key 262144. While it is true, drawWorld draws the overlay and calls
     * hero.updateRage. It is cleared once 20 seconds have passed since elapsedTime.
     */
    public boolean ready;
    public long elapsedTime;
    /**
     * Frame of the four-frame overlay animation, advanced on even Screen ticks.
     */
    private byte overlayFrame;
    public static String[] menuLabels;
    public static String[] buttonLabels;
    private String[] rowLabels;
    /**
     * Pause-menu page: 0 system menu, 1 character status, 2 equipment groups, 3 stat detail of the
     * chosen group. Left and right cycle through 0 to 2 only; page 3 is entered from page 2 with
     * key 32.
     */
    private byte pauseTab;
    /**
     * Highlighted row, 0 to 3, shared by the system menu, the settings rows and the purchase list.
     */
    private int menuIndex;
    /**
     * True while the system tab shows the four settings rows instead of the main menu. It blocks
     * tab switching and hides the tab arrows.
     */
    private boolean settingsOpen;
    /**
     * Equipment group shown on tabs 2 and 3. It is null until tab 2 is entered, and while it is
     * null those pages draw no group content.
     */
    private WeaponList currentEntry;
    /**
     * Help texts opened from the help list. The three choices map to titleText, subtitleText and
     * footerText in order; aboutText feeds showAbout.
     */
    public static String titleText;
    public static String subtitleText;
    public static String footerText;
    public static String aboutText;
    /**
     * Wrapped lines for the text views (states 13 and 14). visibleLineCount lines are drawn,
     * starting at lastSubmenu.
     */
    private static String[] menuLines;
    private static short visibleLineCount;
    /**
     * Shared cursor. It is the choice index (0 to 2) in the help list and the first visible line
     * in the text view, so every screen that moves between the two resets it to 0.
     */
    public static short lastSubmenu;
    private Image aboutImage;
    /**
     * SMS confirmation text for state 17, wrapped to smsWidth; smsVisibleLines rows are shown
     * starting at smsScroll.
     */
    private static String[] smsLines;
    private static short smsWidth;
    private static short smsVisibleLines;
    private static short smsScroll;
    /**
     * Lines of the yes/no dialog (state 10). noticeLines holds those of the notice (state 11).
     * Both share dialogScroll, dialogVisible (at most 3) and the box size.
     */
    private static String[] dialogLines;
    public static String[] noticeLines;
    public static int dialogScroll;
    private static int dialogWidth;
    private static int dialogHeight;
    public static int dialogVisible;
    /**
     * dialogScroll as it was when a notice opened. Closing the notice restores it, because both
     * screens use the same scroll value.
     */
    private static int savedDialogScroll;
    /**
     * State shown underneath a dialog or notice. paintDialog redraws the SMS screen (17) or the
     * world (1) behind the box, and drawFrame uses a solid fill when it is 17. It is set to -1
     * when those screens close.
     */
    public static byte previousState;
    /**
     * Clamped enemy level, 1 to 79, computed by the latest loadPhase. Boss stats read this value
     * plus 5.
     */
    private static int monsterLevel;
    /**
     * Dialogue box of state 3: speaker name, wrapped lines, optional portrait, the box's current
     * and full height, the first shown line, and the number of lines shown (at most 2).
     */
    private String headName;
    private String[] headLines;
    private Image headIcon;
    private int lineScroll;
    private int headHeight;
    private int lineCursor;
    private int talkVisibleCount;
    /**
     * Rain scroll offsets for stage 7, moved 4 px per frame and wrapped.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Stage 7 spotlight cycle counter, running from 0 to 53.
     */
    private int frameTick;
    /**
     * Size of one frame in the weapon logo strip. iconFrame selects the frame; iconAnimating plays
     * frames 0 to 3 and then settles on frame weaponType + 4.
     */
    private int iconWidth = 22;
    private int iconHeight = 21;
    private int iconFrame;
    private boolean iconAnimating;
    /**
     * Description box under the level list: a shown flag, its current height, the height it grows
     * to, and its wrapped text.
     */
    private boolean talkActive;
    private String[] textLines;
    private int boxHeight;
    private int boxTargetHeight;
    /**
     * Scratch reference to the old array while obtainEffect, obtainPlatform and the skill pools
     * grow.
     */
    private Renderable[] tempArray;
    /**
     * Hero rectangles for weapon, body and feet, refreshed at the start of updateBattle each frame
     * and reused by the hit checks that run after it. targetBox holds the rectangle currently
     * being tested.
     */
    private Bounds attackPos;
    private Bounds bodyPos;
    private Bounds footPos;
    private Bounds targetBox;
    /**
     * Loading bar position out of loadLength (100), advanced by advanceLoad.
     */
    private static int loadProgress;
    private static int loadLength;
    /**
     * Frames the stage 6 opponent waits after its rest; its front skill fires when the count
     * reaches 5.
     */
    private int attackCooldown;
    /**
     * Time the level-end sequence began; the results appear 2.5 seconds later.
     */
    private long lastTime;
    /**
     * Ghost whose death started the level end. It is hidden and removed from activeSprites once
     * the wait is over.
     */
    private Ghost defeatedBoss;
    /**
     * Level time split into hours, minutes and seconds for the result panel.
     */
    private short[] countdownValues = new short[3];
    /**
     * Frame numbers for rolling digits; drawResultPanels cycles through indices 0 to 8.
     */
    private byte[] animFrames;
    private byte animIndex;
    private short animTimer;
    /**
     * Frames since the damage digits began rolling on the result panel; digit i stops at 5 + 7i.
     */
    private short deathRollTimer;
    /**
     * One flag per clock digit (hh, mm, ss), true until that digit has finished rolling.
     * digitRevealed marks digits whose roll has started; a digit not yet revealed shows a static
     * 0.
     */
    private boolean[] digitAnimating;
    private boolean[] digitRevealed;
    /**
     * Digits of the soul and damage totals, most significant first, with one roll flag per digit.
     * They are built when the level-end wait finishes.
     */
    private boolean[] soulDigitsRolling;
    private byte[] soulDigits;
    private boolean[] deathDigitsRolling;
    private byte[] deathDigits;
    /**
     * Result grade from 0 (best) to 3. It indexes both the grade image and the bonus table {3000,
     * 1000, 500, 10}. bonusAwarded is 1 only for grade 0 and adds one crystal.
     */
    private byte grade;
    private byte bonusAwarded;
    /**
     * Digits of the awarded soul bonus, most significant first.
     */
    private byte[] bonusDigits;
    /**
     * Anchor of the combo counter, reset to 40 px from the right edge and 35 px from the top each
     * time the counter is drawn.
     */
    private int popupX;
    private int popupY;
    /**
     * Frame counters for the combo popup and the critical-hit flash (0 to 3).
     */
    private byte popupTick;
    private byte flashTick;
    /**
     * Follow target from the previous frame. When it has not changed, the trailing sprite's
     * velocity is damped.
     */
    private int lastTargetX;
    private int lastTargetY;
    /**
     * Current frame of the fairy animation.
     */
    private int fairyFrame;
    /**
     * Velocity and position of the sprite that trails the hero. The follow code caps x speed at 8
     * and y speed at 10.
     */
    private int velocityX;
    private int velocityY;
    private int floatX;
    private int floatY;
    /**
     * Level strip scroll state. firstTile is the level index of the leftmost tile, tileOriginX its
     * pixel x (18 at rest), tileCount the tiles drawn (5 while sliding), listSpeed the slide
     * speed, selectedTile the highlighted tile from 1 to 4, and levelChoice = selectedTile +
     * firstTile, the 1-based level to start.
     */
    private int firstTile;
    private int tileOriginX;
    private int tileCount;
    private int listSpeed;
    /**
     * Toggles between 0 and 1 every other frame, so the level-list arrows shift by one pixel.
     */
    private int arrowPhase;
    private int selectedTile;
    private int levelChoice;
    private String[] levelNames;
    private String[] levelDescriptions;
    private Image[] levelImages;
    /**
     * Direction of the current strip slide; true when moving toward lower levels.
     */
    private boolean scrollingUp;
    private boolean listScrolling;
    /**
     * Extra height of the cutscene guide's follow point above the hero.
     */
    private int guideOffsetY;
    /**
     * Position of the intro float actor. It slides diagonally for introSteps frames, then bobs
     * under bobTimer and bobDown.
     */
    private int introX;
    private int introY;
    private int introSteps;
    private int bobTimer;
    private boolean bobDown;
    /**
     * Glory animation in cutscenes: three animations played in order, with gloryIndex and
     * gloryFrame tracking progress; gloryDone keeps it from replaying.
     */
    private boolean gloryPlaying;
    private boolean gloryDone;
    private int gloryFrame;
    private AniData[] gloryAnims;
    private int gloryIndex;
    /**
     * Cutscene guide sprite. guideVisible draws and moves it; guideWaiting makes the script wait
     * until it reaches its target.
     */
    private boolean guideVisible;
    private boolean guideWaiting;
    /**
     * States to return to, stored as decimal strings. pushState adds one, popState removes the
     * last, and resetStates empties the stack and goes back to state 1.
     */
    private static Vector stateStack = new Vector();
    /**
     * Which script is running: 1 actor script, 2 trigger area, 3 intro, 4 after-boss.
     * advanceEvents reads it to decide what to record when the queue runs out.
     */
    private int eventType;
    /**
     * Vector of event groups, each itself a Vector of Entity. eventIndex is the next group to take
     * and currentEvents the group now running.
     */
    private Vector eventQueue;
    private Vector currentEvents;
    private int eventIndex;
    /**
     * Ids recorded in eventLog when an actor, trigger or boss script ends.
     */
    private int actorId;
    private int eventNumber;
    private int bossNumber;
    /**
     * Event still running that update code must finish, through release(entity) followed by
     * advanceEvents().
     */
    public Entity entity;
    /**
     * Camera focus point for event 7; -1 leaves that axis unchanged.
     */
    private int focusX;
    private int focusY;
    /**
     * Set when event 15 or 16 casts a skill on behalf of the script.
     */
    public boolean scriptedSkill;
    /**
     * Full-screen special animation of event 26, drawn on the hero; the script resumes when it
     * ends.
     */
    private int animFrame;
    private boolean animating;
    /**
     * One-shot scene animation of event 30 at world point (animX, animY). It is cleared and the
     * script resumed after its last frame.
     */
    private AniData animFile;
    private int animStep;
    private int animX;
    private int animY;
    private boolean animRunning;
    /**
     * Animation of event 31, moving from (spriteX, spriteY) toward its target by spriteSpeed px
     * per frame on each axis; the script resumes when it arrives.
     */
    private AniData movingSprite;
    private int spriteX;
    private int spriteY;
    private int spriteTargetX;
    private int spriteTargetY;
    private int spriteSpeed;
    private int spriteFrame;
    private boolean spriteMoving;
    /**
     * Left limit set by event 33. Once the hero is at or right of it, the camera target cannot go
     * left of it. startLevel turns the lock off.
     */
    public int lockedCameraX;
    public boolean cameraLocked;
    /**
     * Timed pause of event 34. Input stays locked until waitSeconds whole seconds have passed
     * since waitStart.
     */
    boolean waiting;
    long waitStart;
    int waitSeconds;
    /**
     * Event 45's switch for the overlay animation drawn over the map.
     */
    private boolean overlayVisible;
    /**
     * Set by event 51, so that closing the notice also finishes that event and continues the
     * script. It also makes showNotice push the state.
     */
    private static boolean resumeScriptAfterMessage;
    /**
     * True during the opening. update() and paint() then take the cutscene branch instead of the
     * game loop, and events 11 and 12 wait for completion only in this mode.
     */
    private boolean cloudMode;
    /**
     * Event 13 exit: the hero moves right 12 px per frame while fallSpeed grows by 2 each frame.
     */
    private int fallSpeed;
    private boolean heroExiting;
    private boolean exitPending;
    /**
     * Value of state while the loading bar shows; advanceLoad switches to it.
     */
    private static final byte LOADING = 2;
    /**
     * 17, the SMS confirmation state. When that state lies under a dialog, drawFrame uses a solid
     * fill instead of the tiled banner.
     */
    public static final byte EVENT03 = 17;
    /**
     * Intro assets: eight 32x32 fade frames cut from one strip, and five scene layers.
     */
    private Image[] shadowFrames;
    private Image[] sceneImages;
    /**
     * Vertical bob of the intro scene. It moves one pixel per frame for 20 frames and then
     * reverses.
     */
    private int bobOffset;
    private int sceneBobTimer;
    private boolean bobDirection;
    /**
     * Makes sure the intro script starts only once, after the hero's first animation loop.
     */
    private boolean skipDone;
    /**
     * Opening text crawl: the fade flash, the text y, the wrapped lines, the stage (0 for text,
     * then the scene), the current shadow fade frame, and the frames spent in the scene.
     */
    private boolean fadingOut;
    private int fadeTimer;
    private int textY;
    private String[] introLines;
    private int introStage;
    private int fadeIndex;
    private int introTickCount;


    /**
     * Creates the single GameWorld on first use. The screen argument is stored only on that first
     * call; later calls return the existing world unchanged.
     */
    public static GameWorld getInstance(Screen screen) {
        if (instance == null) {
            instance = new GameWorld(screen);
        }
        return instance;
    }


    /**
     * Seeds the fields that start non-zero: the digit frame order, the result flags with only the
     * first clock digit revealed, a small starting follow velocity, the level strip at rest
     * (origin x 18, four tiles, tile 1 selected), and the intro actor off screen at (240, -150)
     * for a 30-step slide.
     */
    private GameWorld(Screen screen) {
        this.animFrames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        this.digitAnimating = new boolean[]{true, true, true, true, true, true};
        this.digitRevealed = new boolean[]{true, false, false, false, false, false};
        this.velocityX = 2;
        this.velocityY = 2;
        this.tileOriginX = 18;
        this.tileCount = 4;
        this.selectedTile = 1;
        this.levelChoice = 0;
        this.introX = 240;
        this.introY = -150;
        this.introSteps = 30;
        this.bobTimer = 10;
        this.screen = screen;
    }


    /**
     * Stops the music on pause. The canvas is paused as well, except in state 12, the SMS waiting
     * screen.
     */
    public final void onPause() {
        MusicPlayer.getInstance().stop();
        if (state != 12) {
            Screen.canvas.pause();
        }
    }


    /**
     * Only restarts the music; the game stays in whatever state it was in.
     */
    public final void resume() {
        playMusic();
    }


    /**
     * Prepares the world after the menu. A new game resets the hero and progress and goes to the
     * intro (state 6). A saved game is loaded and goes to the level list (state 0). Each
     * advanceLoad(2) moves the bar 2 of 100 and loadConfigFiles adds 6 more, so a new game reaches
     * 34 before the final call fills the bar. A saved game reaches 22, and loadStartData fills the
     * rest.
     */
    public final void load() {
        clearCaches();
        if (MenuScreen.isNewGame) {
            advanceLoad(2, false);
            // The save manager must know the world before any save data is read or written.
            SaveManager.getInstance().setGame(instance);
            advanceLoad(2, false);
            viewWidth = Screen.width;
            viewHeight = Screen.height;
            hero = Fighter.getInstance(instance, false);
            SaveManager.getInstance();
            // Reads the stored values whose multipliers are logged just below, before anything
            // uses them.
            SaveManager.loadSendData();
            SaveManager.getInstance();
            SaveManager.hasBoxData();
            GraphicsUtil.debugLog("Actor.expDouble", new StringBuffer("Actor.expDouble    ").append(Fighter.expMultiplier).toString());
            GraphicsUtil.debugLog("Actor.purpleSoulDouble", new StringBuffer("Actor.purpleSoulDouble    ").append(Fighter.purpleSoulMultiplier).toString());
            advanceLoad(2, false);
            // The logs of removed bonuses, opened boxes and finished events start from their bare
            // prefix for a new game, so every map object and event comes back.
            resetBonusLog();
            boxLog = null;
            boxLog = "\u5df2\u5220\u9664\u7bb1\u5b50";
            eventLog = null;
            eventLog = "\u5df2\u7ed3\u675f\u4e8b\u4ef6";
            advanceLoad(2, false);
            advanceLoad(2, false);
            // Five fresh equipment groups: four weapon groups with stat types 0 to 3, and special
            // group 4 with types 4 to 8.
            initEquipment(hero);
            advanceLoad(2, false);
            advanceLoad(2, false);
            advanceLoad(2, false);
            advanceLoad(2, false);
            // Every stat in every group starts at level 10 for a new game.
            setAllLevels(hero, 10);
            advanceLoad(2, false);
            // All four weapons start unlocked, weapon 0 is equipped, and the hero starts at level
            // 1 with no souls or damage totals.
            hero.flags = new boolean[]{true, true, true, true};
            hero.weaponType = 0;
            hero.setLevel(1);
            advanceLoad(2, false);
            hero.greenSouls = 0;
            hero.blueSouls = 0;
            hero.purpleSouls = 0;
            hero.soulScore = 0;
            hero.soulCount = 0;
            hero.totalDamage = 0;
            // Only the first level is open.
            this.flags = new boolean[]{true, false, false, false, false, false, false};
            boxCounts = new byte[7][1];
            for (byte i = 0; i < boxCounts.length; i++) {
                boxCounts[i][0] = 0;
            }
            GraphicsUtil.debugLog("\u524dgotoNewGame", "                                                saveOpenBox()");
            SaveManager.getInstance();
            // The zeroed box counts are written out at once, so a later load sees them.
            SaveManager.saveBoxData();
            GraphicsUtil.debugLog("\u540egotoNewGame", "                                                saveOpenBox()");
            advanceLoad(2, false);
            advanceLoad(2, false);
            playMusic();
            advanceLoad(2, false);
            // Configuration, common images and intro assets load after the music starts and before
            // the final bar step.
            loadConfigFiles();
            loadMustImages();
            loadImages();
            initIntro();
            // state is assigned after the final advanceLoad, because advanceLoad switches state to
            // LOADING whenever it holds anything else; an earlier assignment would be overwritten.
            advanceLoad(2, true);
            state = 6;
            return;
        }
        // Saved-game path: the hero is created, its input enabled, and the saved values loaded
        // into it.
        SaveManager.getInstance().setGame(instance);
        advanceLoad(2, false);
        viewWidth = Screen.width;
        viewHeight = Screen.height;
        advanceLoad(2, false);
        (hero = Fighter.getInstance(instance, false)).setInputBlocked(false);
        advanceLoad(2, false);
        SaveManager.getInstance().loadGame(hero);
        // setLevel resets the stats, so the saved values are put back afterwards
        int currentHp = hero.hp;
        int currentMp = hero.mp;
        int currentExp = hero.exp;
        hero.setLevel(hero.level);
        hero.hp = currentHp;
        hero.mp = currentMp;
        hero.exp = currentExp;
        advanceLoad(2, false);
        advanceLoad(2, false);
        advanceLoad(2, false);
        loadConfigFiles();
        advanceLoad(2, false);
        loadMustImages();
        loadImages();
        advanceLoad(2, false);
        // Tells loadStartData to finish the loading bar, because this path makes no final
        // advanceLoad(..., true) call of its own.
        this.needsSetup = true;
        playMusic();
        loadStartData();
        // loadStartData already sets state 0 when /start.txt parses. This line sets it as well for
        // the case where that file is missing or empty.
        state = 0;
    }


    /**
     * Replaces the fighter's equipment with five new groups, ids 0 to 4 in that order. Used for
     * the hero on a new game and for both stage 6 opponents.
     */
    private void initEquipment(Fighter fighter) {
        fighter.equipment = new Vector();
        fighter.equipment.addElement(createGroup(0));
        fighter.equipment.addElement(createGroup(1));
        fighter.equipment.addElement(createGroup(2));
        fighter.equipment.addElement(createGroup(3));
        fighter.equipment.addElement(createGroup(4));
    }


    // Checks only the special group (id 4); the second argument is not used
    public static boolean isGroupFull(Fighter fighter, int groupId) {
        int specialId = 4;
        WeaponList group = null;
        for (byte i = 0; i < fighter.equipment.size(); i++) {
            WeaponList candidate = (WeaponList) fighter.equipment.elementAt(i);
            if (candidate.id == specialId) {
                group = candidate;
                break;
            }
        }
        // Starts true and turns false only when a stat below level 10 is found, so a special group
        // with no stats counts as full. Callers treat a full group as protection from hazard areas
        // and mode 1 spawners.
        boolean full = true;
        for (byte i = 0; i < group.items.size(); i++) {
            Stat stat = (Stat) group.items.elementAt(i);
            if (stat.level < 10) {
                full = false;
            }
        }
        return full;
    }


    /**
     * Sets every stat in every group to the given level, narrowed to a byte. The fighter's totals
     * change only after applyEquipment, which applyAllLevels calls next.
     */
    private static void setAllLevels(Fighter fighter, int level) {
        for (byte i = 0; i < fighter.equipment.size(); i++) {
            WeaponList group = (WeaponList) fighter.equipment.elementAt(i);
            for (byte j = 0; j < group.items.size(); j++) {
                Stat stat = (Stat) group.items.elementAt(j);
                stat.setLevel((byte) level);
            }
        }
    }


    // Raises every stat of the special group (id 4) to level 10; the second argument is not used
    public static void maxSpecialGroup(Fighter fighter, int groupId) {
        for (byte i = 0; i < fighter.equipment.size(); i++) {
            WeaponList group = (WeaponList) fighter.equipment.elementAt(i);
            if (group.id == 4) {
                for (byte j = 0; j < group.items.size(); j++) {
                    Stat stat = (Stat) group.items.elementAt(j);
                    stat.setLevel((byte) 10);
                }
            }
        }
        // Stats are recomputed from all groups, and the hero is healed to the new maximum.
        fighter.applyEquipment(fighter.equipment);
        fighter.hp = fighter.maxLife;
    }


    /**
     * Plays looping MIDI track 1, only when sound is on in the options.
     */
    private static void playMusic() {
        if (GameMidlet.soundOn) {
            MusicPlayer.getInstance().play(MusicPlayer.TRACKS[1], "audio/midi", true);
        }
    }


    /**
     * Builds one equipment group. Special group 4 gets stat types 4 to 8; any other id gets types
     * 0 to 3. setupWeapon reads type 0 for the weapon level and type 3 for the skill level. Each
     * stat carries the group id.
     */
    private static WeaponList createGroup(int id) {
        WeaponList group = new WeaponList(id);
        if (id == 4) {
            group.addItem(new Stat((byte) 4, group.id));
            group.addItem(new Stat((byte) 5, group.id));
            group.addItem(new Stat((byte) 6, group.id));
            group.addItem(new Stat((byte) 7, group.id));
            group.addItem(new Stat((byte) 8, group.id));
        } else {
            group.addItem(new Stat((byte) 0, group.id));
            group.addItem(new Stat((byte) 1, group.id));
            group.addItem(new Stat((byte) 2, group.id));
            group.addItem(new Stat((byte) 3, group.id));
        }
        System.gc();
        return group;
    }


    /**
     * Loads the in-game HUD. The four bar fills load on every call. The life bar frame, weapon
     * logo strip and combo label go through loadImageIfNull with their current field values. Runs
     * at game load and whenever the pause or purchase menu closes, since those menus null these
     * images.
     */
    private void loadImages() {
        // Purple soul animation, shared by the HUD soul counter and the result panel.
        purpleSoulAni = new AniData("/zihun.ani");
        this.healthBarFill = GraphicsUtil.loadImage("/gameui/hp.png");
        this.energyBarFill = GraphicsUtil.loadImage("/gameui/sp.png");
        this.expBarFill = GraphicsUtil.loadImage("/gameui/ex.png");
        this.comboBarFill = GraphicsUtil.loadImage("/gameui/ca.png");
        this.lifeBarImage = GraphicsUtil.loadImageIfNull(this.lifeBarImage, "/gameui/uilifebar.png");
        this.weaponLogoImage = GraphicsUtil.loadImageIfNull(this.weaponLogoImage, "/gameui/uiweaponlogo.png");
        this.chainAttackImage = GraphicsUtil.loadImageIfNull(this.chainAttackImage, "/gameui/uichainattact.png");
    }


    /**
     * Loads the menu frame, button and font images used by the pause menu, help, text and dialog
     * screens, skipping any already in memory. releaseImages drops the same set.
     */
    public static void loadSharedImages() {
        if (buttonImage == null) {
            buttonImage = GraphicsUtil.loadImage("/bigWorld/ht.png");
        }
        if (titleImage == null) {
            titleImage = GraphicsUtil.loadImage("/ui/htt.png");
        }
        if (frameBottomLine == null) {
            frameBottomLine = GraphicsUtil.loadImage("/ui/huangt.png");
        }
        if (frameBottomRepeat == null) {
            frameBottomRepeat = GraphicsUtil.loadImage("/ui/huangtt.png");
        }
        if (frameCorner == null) {
            frameCorner = GraphicsUtil.loadImage("/ui/corner.png");
        }
        if (frameBorder == null) {
            frameBorder = GraphicsUtil.loadImage("/ui/border.png");
        }
        if (frameTopBar == null) {
            frameTopBar = GraphicsUtil.loadImage("/ui/dt.png");
        }
        if (frameSideBar == null) {
            frameSideBar = GraphicsUtil.loadImage("/ui/db.png");
        }
        if (frameBottomBar == null) {
            frameBottomBar = GraphicsUtil.loadImage("/ui/tt.png");
        }
        if (buttonLeftImage == null) {
            buttonLeftImage = GraphicsUtil.loadImage("/ui/ok.png");
        }
        if (buttonRightImage == null) {
            buttonRightImage = GraphicsUtil.loadImage("/ui/back.png");
        }
        if (menuArrowImage == null) {
            menuArrowImage = GraphicsUtil.loadImage("/ui/yda.png");
        }
        if (fontImage == null) {
            fontImage = GraphicsUtil.loadImage("/ui/smallWord.png");
        }
    }


    private void loadStartData() {
        resetBonusLog();
        String script;
        if ((script = GraphicsUtil.readResource("/start.txt")) != null && !script.equals("")) {
            // Each entry holds a map path, x, y and a facing direction
            int countStart = script.indexOf("=", script.indexOf("@count", 0));
            int lineEnd = script.indexOf("\r\n", countStart);
            // The count lies between the '=' after "@count" and the first line break. For
            // "@count=7\r\n" the loop reads seven entries.
            int count = Integer.parseInt(script.substring(countStart + 1, lineEnd));
            this.startPoints = new String[count][4];
            for (int i = 0; i < count; i++) {
                int pathStart = script.indexOf("=", script.indexOf("@mapPath", lineEnd));
                int pathEnd = script.indexOf("|", pathStart);
                this.startPoints[i][0] = script.substring(pathStart + 1, pathEnd);
                int xStart = script.indexOf("=", script.indexOf("@x", pathStart));
                int xEnd = script.indexOf("|", xStart);
                this.startPoints[i][1] = script.substring(xStart + 1, xEnd);
                int yStart = script.indexOf("=", script.indexOf("@y", xStart));
                int yEnd = script.indexOf("|", yStart);
                this.startPoints[i][2] = script.substring(yStart + 1, yEnd);
                int dirStart = script.indexOf("=", script.indexOf("@dir", yStart));
                lineEnd = script.indexOf("\r\n", dirStart);
                String direction = script.substring(dirStart + 1, lineEnd);
                // Facing codes: "right" or "down" give 4, "left" or "up" give 3, and any other
                // text leaves 0. For "@dir=left" the stored string is "3", which startLevel parses
                // back with Integer.parseInt.
                int facing = 0;
                if (!direction.equals("right") && !direction.equals("down")) {
                    if (direction.equals("left") || direction.equals("up")) {
                        facing = 3;
                    }
                } else {
                    facing = 4;
                }
                this.startPoints[i][3] = String.valueOf(facing);
            }
            this.selectorImage = GraphicsUtil.loadImage("/bigWorld/ht.png");
            this.marker = GraphicsUtil.loadImage("/bigWorld/ring.png");
            // Names come in pairs, two per level. For level k (0-based), element 2k is drawn
            // right-aligned to the left of the screen centre and element 2k+1 left-aligned to its
            // right.
            this.levelNames = new String[]{"\u7b2c\u4e00\u5173", "\u95f9\u9b3c\u6751\u5e84", "\u7b2c\u4e8c\u5173",
                    "\u9b3c\u54ed\u8352\u539f", "\u7b2c\u4e09\u5173", "\u66ae\u8272\u68ee\u6797", "\u7b2c\u56db\u5173",
                    "\u51b0\u5bd2\u6d1e\u7a9f", "\u7b2c\u4e94\u5173", "\u5ca9\u6d46\u6d1e\u7a9f", "\u7b2c\u516d\u5173",
                    "\u5929\u754c\u8bd5\u7ec3", "\u7b2c\u4e03\u5173", "\u65e0\u9650\u6df7\u6c8c"};
            // One description per level. The box under the strip shows the one for level
            // selectedTile + firstTile (1-based).
            this.levelDescriptions = new String[]{"\u949f\u9997\u751f\u524d\u6240\u5c45\u4f4f\u7684\u6751\u5e84",
                    "\u6751\u5e84\u90ca\u5916\u7684\u9634\u68ee\u4e4b\u5730,\u662f\u9ed1\u5c71\u8001\u5996\u51fa\u6ca1\u7684\u5730\u65b9",
                    "\u660f\u6697\u8ff7\u5e7b\u7684\u68ee\u6797,\u662f\u82b1\u5996\u7684\u5730\u76d8",
                    "\u5bd2\u51b7\u523a\u9aa8\u7684\u6d1e\u7a9f,\u662f\u5bd2\u51b0\u5996\u59ec\u7684\u9886\u5730",
                    "\u9177\u70ed\u96be\u8010,\u5ca9\u6d46\u55b7\u6d8c\u7684\u6d1e\u7a9f,\u662f\u4e0a\u53e4\u9b54\u517d\u68bc\u674c\u6240\u6816\u606f\u7684\u5730\u65b9",
                    "\u4f4d\u4e8e\u5929\u754c\u7684\u8bd5\u7ec3\u573a\u6240,\u9700\u5b8c\u6210\u7b2c\u4e00\u5173\u4e3b\u7ebf\u5267\u60c5\u4e4b\u540e\uff0c\u65b9\u53ef\u5f00\u542f ",
                    "\u636e\u8bf4\u8fdb\u53bb\u5c31\u65e0\u6cd5\u51fa\u6765\u7684\u6050\u6016\u573a\u6240"};
            // Two slots per level: the unlocked picture at 2k and the locked one at 2k+1. paint
            // loads each slot the first time it is needed.
            this.levelImages = new Image[14];
            // Opens the description box for the current selection; the selection fields keep their
            // values between visits to the list.
            setupText(this.levelDescriptions[this.selectedTile + this.firstTile - 1]);
            System.gc();
            // Only load()'s saved-game path sets needsSetup, so only that path completes the bar
            // here.
            if (this.needsSetup) {
                advanceLoad(2, true);
                this.needsSetup = false;
            }
            // These three are reloaded here because releaseLevelImages drops them whenever the
            // list is left.
            if (buttonLeftImage == null) {
                buttonLeftImage = GraphicsUtil.loadImage("/ui/ok.png");
            }
            if (buttonRightImage == null) {
                buttonRightImage = GraphicsUtil.loadImage("/ui/back.png");
            }
            if (fontImage == null) {
                fontImage = GraphicsUtil.loadImage("/ui/smallWord.png");
            }
            state = 0;
        }
    }


    /**
     * Marks a level unlocked and makes it the current stage. level is 1-based. -1 does nothing,
     * values above the table clamp to the last level, and 0 or less maps to the first. With seven
     * flags, unlockLevel(9) unlocks index 6 and sets stage 7; unlockLevel(0) unlocks index 0 and
     * sets stage 1.
     */
    private void unlockLevel(int level) {
        if (level == -1) {
            return;
        }
        if (level > this.flags.length) {
            level = this.flags.length;
        }
        int index;
        if ((index = level - 1) < 0) {
            index = 0;
        }
        // stage is set even when the entry was already unlocked.
        stage = index + 1;
        if (!this.flags[index]) {
            this.flags[index] = true;
        }
    }

    private static void clearCaches() {
        EffectFactory.getInstance().clearAll();
        System.gc();
    }

    private static void clearFloatingNumbers() {
        floatingNumbers.removeAllElements();
    }

    /**
     * 80 ms is the normal frame time. Critical-hit slow motion (240 and 180) and the level end
     * (400) change it, and these paths put it back.
     */
    private static void resetFrameRate() {
        Screen.frameMs = 80;
    }

    /**
     * Leaves the level: input is unlocked and the level list is rebuilt, which also sets state 0.
     */
    private void returnToMap() {
        Screen.inputLocked = false;
        loadStartData();
    }


	// Loads a map file and resets all per-level state.
	private void startLevel(int level, String dir, int startX, int startY, int facing) {
		// The camera lock and boss flag from the previous map are cleared before anything loads.
		bossActive = false;
		cameraLocked = false;
		lockedCameraX = 0;
		// The first advanceLoad switches to the loading screen and restarts the bar at 0, since
		// the list or play state is active when a level starts. This method adds 24 in total
		// before the final call fills the bar.
		advanceLoad(5, false);
		// Also sets stage from level.
		unlockLevel(level);
		clearFloatingNumbers();
		if (map == null)
			map = new MapRenderer();
		advanceLoad(1, false);
		// The old map's scenes and data are released and collected before the new map loads, so
		// both maps are never in memory together.
		map.releaseScenes();
		map.releaseMapData();
		map.resetState();
		System.gc();
		advanceLoad(1, false);
		map.load(dir);
		advanceLoad(1, false);
		advanceLoad(1, false);
		advanceLoad(1, false);
		lockedCameraX = 0;
		clearEffects();
		EffectFactory.getInstance().clearAll();
		int j;
		// Float actors of the previous map release their resources before the array is replaced
		// below.
		if (floatActors != null) {
			for (j = 0; j < floatActors.length; j++)
				floatActors[j].release();

		}
		// Each Ghost's animation and attached parts are dropped so their memory can be reclaimed;
		// the after-boss script is cleared with them.
		if (activeSprites != null) {
			for (j = 0; j < activeSprites.size(); j++) {
				Ghost ghost = (Ghost) activeSprites.elementAt(j);
				AniData.clear(ghost.animation);
				ghost.animation = null;
				Ghost.afterBossScript = null;
				ghost.flameSprite = null;
				ghost.headSprite = null;
				ghost.shots = null;
				ghost.waves = null;
				ghost.spikes = null;
				ghost.leftHand = null;
				ghost.rightHand = null;
				ghost.flares = null;
			}
			activeSprites = null;
		}
		AniData.clear(AniSprite.animData);
		AniSprite.animData = null;
		advanceLoad(1, false);
		Sprite.releaseSheets();
		// Every pool starts empty for the new map. loadPhase fills monsters, loadSlides fills
		// platforms, and the add and obtain methods grow the rest.
		effects = new Effect[0];
		monsters = new Enemy[0];
		hero.mainSkills = new Sprite[0];
		hero.subSkills = new Sprite[0];
		// The hero starts each map with a hit cooldown of 45 and able to act.
		hero.hitCooldown = 45;
		hero.canAct = true;
		platforms = new OscillatingSprite[0];
		decorations = new Sprite2[0];
		spawners = new Spawner[0];
		treasures = new TreasureBox[0];
		floatActors = new Actor[0];
		activeSprites = null;
		battleThree = null;
		battleTwo = null;
		System.gc();
		advanceLoad(1, false);
		int row;
		int col;
		// Skill animations are rebuilt for every map: four rows sized by Fighter.skillAnimIds,
		// each entry loaded from "/main/animation<id>.ani". Row 3 loads nothing of its own; its
		// entries reuse the row 1 objects in the same column.
		if (Effect.classFrames != null) {
			for (row = 0; row < Effect.classFrames.length; row++) {
				for (col = 0; col < Effect.classFrames[row].length; col++) {
					AniData.clear(Effect.classFrames[row][col]);
					Effect.classFrames[row][col] = null;
				}

			}

		}
		Effect.classFrames = null;
		Effect.classFrames = new AniData[4][];
		for (row = 0; row < Effect.classFrames.length; row++)
			Effect.classFrames[row] = new AniData[Fighter.skillAnimIds[row].length];

		for (row = 0; row < Effect.classFrames.length; row++) {
			for (col = 0; col < Effect.classFrames[row].length; col++)
				if (row == 3) {
					Effect.classFrames[row][col] = Effect.classFrames[1][col];
				} else {
					Effect.classFrames[row][col] = new AniData(new StringBuffer("/main/animation").append(Fighter.skillAnimIds[row][col]).append(".ani").toString());
				}

		}

		// The dash animation reloads every map; the three soul images load only once and are kept.
		Effect.dashFrames = new AniData("/main/crashz.ani");
		if (Effect.shadowImage == null)
			Effect.shadowImage = GraphicsUtil.loadImage("/main/gsoul.png");
		if (Effect.glowImage == null)
			Effect.glowImage = GraphicsUtil.loadImage("/main/animation2.png");
		if (Effect.flashImage == null)
			Effect.flashImage = GraphicsUtil.loadImage("/main/psoul.png");
		// These three animations share one .ani file, but each is bound to a different image,
		// giving three looks with the same frames.
		if (Effect.frontFrames == null)
			Effect.frontFrames = new AniData("/main/animation2.ani");
		Effect.frontFrames.setImage(Effect.shadowImage);
		if (Effect.sideFrames == null)
			Effect.sideFrames = new AniData("/main/animation2.ani");
		Effect.sideFrames.setImage(Effect.glowImage);
		if (Effect.backFrames == null)
			Effect.backFrames = new AniData("/main/animation2.ani");
		Effect.backFrames.setImage(Effect.flashImage);
		advanceLoad(1, false);
		effectFactory = EffectFactory.getInstance();
		advanceLoad(1, false);
		effectFactory.setWorld(this);
		advanceLoad(1, false);
		// Weapon setup comes after the effect data is rebuilt; it sets the hero's weapon and
		// applies the equipment.
		setupWeapon(hero);
		advanceLoad(1, false);
		Fighter.setBoxTables(map.hotspots);
		// The hero is placed before the camera is computed from his position.
		hero.setPositionAndFacing(startX, startY, facing);
		advanceLoad(1, false);
		// The trailing sprite starts 100 px above the hero and catches up through the follow code
		// in drawWorld.
		floatX = hero.posX;
		floatY = -100 + hero.posY;
		advanceLoad(1, false);
		// Snaps the camera to the hero; later frames ease it.
		updateCamera();
		advanceLoad(1, false);
		StageParser parser = StageParser.getInstance();
		// Script holders are cleared before the stage file is parsed, so a map without a stage
		// file keeps no script from the previous map.
		activeTriggers = null;
		hitAreas = null;
		introScript = null;
		Fighter.actorScript = null;
		Ghost.afterBossScript = null;
		// The stage file sits beside the map, with ".ar" in place of ".map". If the parent path of
		// "/map/1/map3.map" is "/map/1", mapName is "/map3" and the stage file is
		// "/map/1/map3.ar".
		String mapDir = GraphicsUtil.getParentPath(dir);
		String mapName = dir.substring(mapDir.length(), dir.indexOf(".map"));
		String stagePath = new StringBuffer(String.valueOf(mapDir)).append(mapName).append(".ar").toString();
		String stageText = GraphicsUtil.readResource(stagePath);
		if (stageText != null && !stageText.equals("")) {
			parser.parseStage(stageText);
			System.gc();
		} else {
			System.gc();
		}
		advanceLoad(1, false);
		advanceLoad(1, false);
		// The map number is the text between "map" and ".map" in the file name. The search starts
		// at index 4 to skip a "map" at the start of the path. For "/map/1/map3.map", mapStart is
		// 7, mapEnd is 11 and mapNumber is 3.
		int mapStart = dir.indexOf("map", 4);
		int mapEnd = dir.indexOf(".map", mapStart);
		int mapNumber = Integer.parseInt(dir.substring(mapStart + 3, mapEnd));
		String phaseName = GraphicsUtil.getParentPath(dir);
		advanceLoad(1, false);
		// The name without directory or extension, "map3" in that example. loadPhase looks for
		// "@map3Start" and "@map3End" with it.
		phaseName = dir.substring(phaseName.length() + 1, mapEnd);
		// Once the current stage and map reach the position in Fighter.killCount and
		// Fighter.waveCount, each map start with powerUp set counts enemyCount down. When the
		// count would go below zero, powerUp ends and the change is saved.
		if (stage > Fighter.killCount || (stage == Fighter.killCount && mapNumber >= Fighter.waveCount))
			if (Fighter.powerUp && --Fighter.enemyCount < 0) {
				Fighter.powerUp = false;
				Fighter.enemyCount = 0;
				SaveManager.getInstance();
				SaveManager.saveSendData();
			}
		subStage = mapNumber;
		// Monsters come from monster.m in the map's directory.
		loadPhase(stage, mapNumber, new StringBuffer(String.valueOf(mapDir)).append("/monster.m").toString(), mapDir, phaseName);
		advanceLoad(1, false);
		// Result panel data from an earlier map is dropped; setupLevelState reloads it only on a
		// stage's last map.
		panelImages = null;
		digitSheet = null;
		soulDigitsRolling = null;
		soulDigits = null;
		deathDigitsRolling = null;
		deathDigits = null;
		setupLevelState();
		// Only stage 7 uses the spotlight circle and rain images, which drawWorld draws there.
		if (stage == 7) {
			circleImage = GraphicsUtil.loadImageIfNull(circleImage, "/circle.png");
			rainImage = GraphicsUtil.loadImageIfNull(rainImage, "/rain.png");
		}
		loadOverText();
		advanceLoad(1, true);
		// Starts the map's intro script, or arms the actor script when the map has none.
		startIntroSequence();
		System.gc();
		// Assigned after the final advanceLoad, for the same reason as in load().
		state = 1;
		// Transition style picked by randomBelow(3).
		ScreenTransition.start(true, (byte) GraphicsUtil.randomBelow(3), 2);
		frameCounter = 0;
	}


	private static void loadConfigFiles() {
		int i = 0;
		String s = null;
		s = GraphicsUtil.readResource("/option/widgets.txt");
		if (s != null && !s.equals("")) {
			i = s.indexOf("=", s.indexOf("@count", 0));
			int j = s.indexOf("\r\n", i);
			Sprite2.counter = Integer.parseInt(s.substring(i + 1, j));
			Sprite2.labels = new String[Sprite2.counter];
			for (int k = 0; k < Sprite2.labels.length; k++) {
				// Each search starts after the previous entry's line break, so entries are read in
				// order, and the path used is the first "@path" after each "@widget" tag.
				i = s.indexOf("=", s.indexOf("@path", s.indexOf("@widget", j)));
				j = s.indexOf("\r\n", i);
				Sprite2.labels[k] = s.substring(i + 1, j);
			}

			System.gc();
		}
		advanceLoad(1, false);
		s = null;
		s = GraphicsUtil.readResource("/option/bonus.txt");
		if (s != null && !s.equals("")) {
			i = s.indexOf("=", s.indexOf("@count", 0));
			int j = s.indexOf("\r\n", i);
			Spawner.spawnCount = Integer.parseInt(s.substring(i + 1, j));
			Spawner.labels = new String[Spawner.spawnCount];
			for (int k = 0; k < Spawner.labels.length; k++) {
				i = s.indexOf("=", s.indexOf("@path", s.indexOf("@bonus", j)));
				j = s.indexOf("\r\n", i);
				Spawner.labels[k] = s.substring(i + 1, j);
			}

			System.gc();
		}
		advanceLoad(1, false);
		s = null;
		s = GraphicsUtil.readResource("/option/box.txt");
		if (s != null && !s.equals("")) {
			i = s.indexOf("=", s.indexOf("@count", 0));
			int j = s.indexOf("\r\n", i);
			TreasureBox.counter = Integer.parseInt(s.substring(i + 1, j));
			TreasureBox.labels = new String[TreasureBox.counter];
			for (int k = 0; k < TreasureBox.labels.length; k++) {
				i = s.indexOf("=", s.indexOf("@path", s.indexOf("@box", j)));
				j = s.indexOf("\r\n", i);
				TreasureBox.labels[k] = s.substring(i + 1, j);
			}

			System.gc();
		}
		advanceLoad(1, false);
		s = null;
		s = GraphicsUtil.readResource("/option/monster.txt");
		if (s != null && !s.equals("")) {
			i = s.indexOf("=", s.indexOf("@count", 0));
			int j = s.indexOf("\r\n", i);
			Enemy.typeCount = Integer.parseInt(s.substring(i + 1, j));
			Enemy.labels = new String[Enemy.typeCount];
			for (int k = 0; k < Enemy.typeCount; k++) {
				i = s.indexOf("=", s.indexOf("@path", s.indexOf("@ma", j)));
				j = s.indexOf("\r\n", i);
				Enemy.labels[k] = s.substring(i + 1, j);
			}

		}
		advanceLoad(1, false);
		s = null;
		s = GraphicsUtil.readResource("/data.txt");
		if (s != null && !s.equals("")) {
			Vector vector = new Vector();
			// Only values followed by a comma are taken: "@hp=10,20,30\r\n" yields {10, 20}, while
			// "10,20,30,\r\n" yields three entries. loadPhase indexes these tables with levels up
			// to 79, so each list needs at least 80 values.
			i = s.indexOf("=", s.indexOf("@hp", 0));
			String hpList = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int comma = hpList.indexOf(",", 0); comma != -1; comma = hpList.indexOf(",", comma + 1)) {
				vector.addElement(hpList.substring(i, comma));
				i = comma + 1;
			}

			Enemy.hpTable = new short[vector.size()];
			for (int k = 0; k < Enemy.hpTable.length; k++)
				Enemy.hpTable[k] = Short.parseShort((String) vector.elementAt(k));

			vector.removeAllElements();
			i = s.indexOf("=", s.indexOf("@attackValue", 0));
			String attackList = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int comma = attackList.indexOf(",", 0); comma != -1; comma = attackList.indexOf(",", comma + 1)) {
				vector.addElement(attackList.substring(i, comma));
				i = comma + 1;
			}

			Enemy.attackValueTable = new short[vector.size()];
			for (int k = 0; k < Enemy.attackValueTable.length; k++)
				Enemy.attackValueTable[k] = Short.parseShort((String) vector.elementAt(k));

			vector.removeAllElements();
			i = s.indexOf("=", s.indexOf("@exp", 0));
			String expList = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int comma = expList.indexOf(",", 0); comma != -1; comma = expList.indexOf(",", comma + 1)) {
				vector.addElement(expList.substring(i, comma));
				i = comma + 1;
			}

			Enemy.expTable = new short[vector.size()];
			for (int k = 0; k < Enemy.expTable.length; k++)
				Enemy.expTable[k] = Short.parseShort((String) vector.elementAt(k));

			vector.removeAllElements();
			i = s.indexOf("=", s.indexOf("@coefficient", 0));
			String coefficientList = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int comma = coefficientList.indexOf(",", 0); comma != -1; comma = coefficientList.indexOf(",", comma + 1)) {
				vector.addElement(coefficientList.substring(i, comma));
				i = comma + 1;
			}

			// Coefficients are in tenths; a value of 15 multiplies a table entry by 1.5 in
			// loadPhase. They are parsed as bytes, so each must lie between -128 and 127.
			Enemy.coefficients = new byte[vector.size()];
			for (int k = 0; k < Enemy.coefficients.length; k++)
				Enemy.coefficients[k] = Byte.parseByte((String) vector.elementAt(k));

			vector.removeAllElements();
			// Second coefficient list, which loadPhase uses for monster ids of 10 and above.
			i = s.indexOf("=", s.indexOf("@qhcoefficient", 0));
			String strongList = s.substring(i + 1, s.indexOf("\r\n", i));
			i = 0;
			for (int comma = strongList.indexOf(",", 0); comma != -1; comma = strongList.indexOf(",", comma + 1)) {
				vector.addElement(strongList.substring(i, comma));
				i = comma + 1;
			}

			Enemy.strongCoefficients = new byte[vector.size()];
			for (int k = 0; k < Enemy.strongCoefficients.length; k++) {
				Enemy.strongCoefficients[k] = Byte.parseByte((String) vector.elementAt(k));
				GraphicsUtil.debugLog(new StringBuffer("qhCoefficient[").append(k).append("]").toString(), new StringBuffer().append(Enemy.strongCoefficients[k]).toString());
			}

			System.gc();
		}
		advanceLoad(1, false);
		Sprite.loadSheetNames();
		advanceLoad(1, false);
	}


	/**
	 * Loads images used throughout play: the level-up icon, overlay frames f0 to f3, flash frames
	 * c_0 and c_1, three slot images, the crystal icon and the damage digits. releaseResources
	 * drops them when the game is left.
	 */
	private static void loadMustImages() {
		int i = 0;
		levelUpIcon = GraphicsUtil.loadImage("/must/levelUp.png");
		overlayImages = new Image[4];
		for (i = 0; i < overlayImages.length; i++)
			overlayImages[i] = GraphicsUtil.loadImage(new StringBuffer("/must/f").append(i).append(".png").toString());

		flashFrames = new Image[2];
		for (i = 0; i < flashFrames.length; i++)
			flashFrames[i] = GraphicsUtil.loadImage(new StringBuffer("/must/c_").append(i).append(".png").toString());

		slotImages = new Image[3];
		for (i = 0; i < slotImages.length; i++)
			slotImages[i] = GraphicsUtil.loadImage(new StringBuffer("/must/crit_").append(i).append(".png").toString());

		iconImage = GraphicsUtil.loadImage("/box/mojinshi.png");
		damageDigits = GraphicsUtil.loadImage("/must/self.png");
	}


	/**
	 * HUD and dialog pieces, each loaded only once.
	 */
	public static void loadHudImages() {
		if (arrowImage == null)
			arrowImage = GraphicsUtil.loadImage("/must/arrow.png");
		if (edgeImage == null)
			edgeImage = GraphicsUtil.loadImage("/must/cornergray.png");
		if (fillImage == null)
			fillImage = GraphicsUtil.loadImage("/must/bordergray.png");
		if (panelBack == null)
			panelBack = GraphicsUtil.loadImage("/must/cornercolor.png");
		if (panelFrame == null)
			panelFrame = GraphicsUtil.loadImage("/must/bordercolor.png");
		if (softLeftImage == null)
			softLeftImage = GraphicsUtil.loadImage("/must/SoftL.png");
		if (softRightImage == null)
			softRightImage = GraphicsUtil.loadImage("/must/softR.png");
		if (nextImage == null)
			nextImage = GraphicsUtil.loadImage("/must/press.png");
		if (bannerImage == null)
			bannerImage = GraphicsUtil.loadImageIfNull(bannerImage, "/must/shadow.png");
		if (numberImage == null)
			numberImage = GraphicsUtil.loadImageIfNull(numberImage, "/must/num01.png");
		if (digitFont == null)
			digitFont = GraphicsUtil.loadImage("/bigWorld/num.png");
	}


	private static void loadOverText() {
		if (stage != 7) {
			endingLines = null;
			return;
		}
		String s = GraphicsUtil.readResource("/over");
		if (s == null || s.equals(""))
			return;
		int i = s.indexOf("=", s.indexOf("@over", 0));
		s = s.substring(i + 1, s.indexOf("\r\n", i));
		endingLines = GraphicsUtil.wrapText(s, Screen.font, Screen.width - (Screen.margin << 1));
		for (i = 0; i < endingLines.length; i++)
			GraphicsUtil.debugLog(new StringBuffer("overTextArray[").append(i).append("]").toString(), new StringBuffer().append(endingLines[i]).toString());

		System.gc();
	}


	/**
	 * Readies per-map result data. A stage's last map (stage 1 map 8, 2 map 6, 3 map 8, 4 map 8, 5
	 * map 9, 6 map 8, 7 map 16) loads the seven panel images and the digit sheet and rewinds the
	 * clock animation, with only the first digit revealed. A stage's first map restarts the run
	 * timer and zeroes the soul and damage totals that the result screen grades.
	 */
	private void setupLevelState() {
		GraphicsUtil.debugLog("level************************************8", new StringBuffer().append(subStage).toString());
		if (stage == 1 && subStage == 8 || stage == 2 && subStage == 6 || stage == 3 && subStage == 8 || stage == 4 && subStage == 8 || stage == 5 && subStage == 9 || stage == 6 && subStage == 8 || stage == 7 && subStage == 16) {
			panelImages = new Image[7];
			for (byte i = 0; i < panelImages.length; i++)
				panelImages[i] = GraphicsUtil.loadImage(new StringBuffer("/e_").append(i).append(".png").toString());

			digitSheet = GraphicsUtil.loadImage("/num02.png");
			for (byte i = 0; i < digitRevealed.length; i++)
				if (i == 0)
					digitRevealed[i] = true;
				else
					digitRevealed[i] = false;

			for (byte i = 0; i < countdownValues.length; i++)
				countdownValues[i] = 0;

			for (byte i = 0; i < digitAnimating.length; i++)
				digitAnimating[i] = true;

		}
		if (stage == 1 && subStage == 1 || stage == 2 && subStage == 1 || stage == 3 && subStage == 1 || stage == 4 && subStage == 1 || stage == 5 && subStage == 1 || stage == 6 && subStage == 1 || stage == 7 && subStage == 1) {
			levelStartTime = System.currentTimeMillis();
			hero.soulCount = 0;
			hero.totalDamage = 0;
		}
	}


	/**
	 * Drops the level list's images and texts, plus the shared OK, back and small-font images,
	 * before leaving the list.
	 */
	private void releaseLevelImages() {
		marker = null;
		selectorImage = null;
		levelImages = null;
		levelNames = null;
		levelDescriptions = null;
		buttonLeftImage = null;
		buttonRightImage = null;
		fontImage = null;
	}


    /**
     * Draws the pause-menu page chosen by pauseTab (0 system, 1 status, 2 equipment, 3 stat
     * detail) over the common menu frame.
     */
    private void drawMenuPage(Graphics g) {
        switch (pauseTab) {
            case 0: { // 主菜单：标题 + 选项 + 选中箭头
                drawDialogBackground(g, buttonLabels[0], buttonLabels[1], !settingsOpen);
                g.drawImage(menuHeader, Screen.width >> 1, 21, Graphics.TOP | Graphics.HCENTER);

                // 计算按钮背景布局
                int buttonSpacing = (Screen.height - 136 - 4 * buttonImage.getHeight()) / 5;
                // buttonSpacing splits the free height below y 136 into five equal gaps around
                // four rows, with row i at 95 - gap + (gap + button height) * i. On a 320 px
                // screen with 20 px buttons, (320 - 136 - 80) / 5 = 20, so row 0 sits at y 75 and
                // row 1 at 115, with labels 7 px lower.
                int buttonLeftX = Screen.width >> 1;
                g.setColor(16777215);
                // A row is tiled from x 18 across the width minus 36: full tiles, then one clipped
                // piece. With width 240 and 32 px tiles that is 6 tiles and a 12 px piece. If one
                // tile is wider than the space, a single full tile is drawn and no piece.
                int fullRows = (Screen.width - 36) / buttonImage.getWidth();
                int partialWidth = (Screen.width - 36) % buttonImage.getWidth();
                if (fullRows == 0) {
                    fullRows = 1;
                    partialWidth = 0;
                }
                int verticalOffset = 0;
                // Screens taller than 320 px push the rows down 12 px.
                if (Screen.height > 320) {
                    verticalOffset = 12;
                }
                if (settingsOpen) {
                    for (int i = 0; i < 4; i++) {
                        for (byte j = 0; j < fullRows; j++) {
                            g.drawImage(buttonImage, 18 + j * buttonImage.getWidth(),
                                    95 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 0);
                        }
                        GraphicsUtil.drawRegionSafe(g, buttonImage, 0, 0, partialWidth, buttonImage.getHeight(), 0,
                                18 + fullRows * buttonImage.getWidth(),
                                95 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 0);
                        // Settings rows show the current value. Row 0 is sound (labels 4 off, 5
                        // on), row 1 volume level 1 to 3 (labels 10 to 12), row 2 auto fire (6 and
                        // 7), and row 3 critical slow-down (8 and 9).
                        if (i == 0) {
                            if (GameMidlet.soundOn) {
                                g.drawString(menuLabels[5], buttonLeftX,
                                        102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                            } else {
                                g.drawString(menuLabels[4], buttonLeftX,
                                        102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                            }
                        } else if (i == 1) {
                            switch (MusicPlayer.volumeLevel) {
                                case 1:
                                    g.drawString(menuLabels[10], buttonLeftX,
                                            102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                                    break;
                                case 2:
                                    g.drawString(menuLabels[11], buttonLeftX,
                                            102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                                    break;
                                case 3:
                                    g.drawString(menuLabels[12], buttonLeftX,
                                            102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                                    break;
                                default:
                                    break;
                            }
                        } else if (i == 2) {
                            if (GameMidlet.autoFire) {
                                g.drawString(menuLabels[7], buttonLeftX,
                                        102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                            } else {
                                g.drawString(menuLabels[6], buttonLeftX,
                                        102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                            }
                        } else if (GameMidlet.isOpenCriticalSlow) {
                            g.drawString(menuLabels[9], buttonLeftX,
                                    102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString(menuLabels[8], buttonLeftX,
                                    102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                } else {
                    // 非展开状态，绘制普通按钮
                    for (int i = 0; i < 4; i++) {
                        for (byte j = 0; j < fullRows; j++) {
                            g.drawImage(buttonImage, 18 + j * buttonImage.getWidth(),
                                    95 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 0);
                        }
                        GraphicsUtil.drawRegionSafe(g, buttonImage, 0, 0, partialWidth, buttonImage.getHeight(), 0,
                                18 + fullRows * buttonImage.getWidth(),
                                95 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 0);
                        g.drawString(menuLabels[i], buttonLeftX,
                                102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                // 选中行两侧的箭头
                GraphicsUtil.drawRegionSafe(g, menuArrowImage, 0, 0, menuArrowImage.getWidth(), menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270,
                        (Screen.width - Screen.font.stringWidth("\u8fd4\u56de\u5927\u5730\u56fe\u6e38") >> 1) - 1
                                - menuArrowImage.getWidth(),
                        (buttonImage.getHeight() - 8 >> 1) + 95 - buttonSpacing
                                + (buttonSpacing + buttonImage.getHeight()) * menuIndex - menuArrowImage.getHeight() / 2
                                + verticalOffset,
                        Graphics.TOP | Graphics.LEFT);
                // The pair of arrows sits just outside the width of a fixed label string centred
                // on screen, and moves with menuIndex using the same row spacing as the buttons.
                GraphicsUtil.drawRegionSafe(g, menuArrowImage, 0, 0, menuArrowImage.getWidth(), menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90,
                        (Screen.width + Screen.font.stringWidth("\u8fd4\u56de\u5927\u5730\u56fe\u6e38") >> 1) + 2,
                        (buttonImage.getHeight() - 8 >> 1) + 95 - buttonSpacing
                                + (buttonSpacing + buttonImage.getHeight()) * menuIndex - menuArrowImage.getHeight() / 2
                                + verticalOffset,
                        Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 1: { // 属性页
                // Status page: no left key label, tab arrows shown.
                drawDialogBackground(g, null, buttonLabels[1], true);

                int fullRows = (Screen.width - 36) / frameBottomRepeat.getWidth();
                int partialWidth = (Screen.width - 36) % frameBottomRepeat.getWidth();
                if (fullRows == 0) {
                    fullRows = 1;
                    partialWidth = 0;
                }
                // The strip image, rotated 180 degrees, is tiled along y 169 above the stat rows,
                // using the same full-tile and clipped-piece rule.
                for (byte k = 0; k < fullRows; k++) {
                    GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 0, 0, frameBottomRepeat.getWidth(),
                            frameBottomRepeat.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 18 + k * frameBottomRepeat.getWidth(),
                            169 - frameBottomRepeat.getHeight(), 0);
                }
                GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 0, 0, partialWidth, frameBottomRepeat.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
                        18 + fullRows * frameBottomRepeat.getWidth(), 169 - frameBottomRepeat.getHeight(), 0);

                g.drawImage(headerImage, Screen.width >> 1, 21, Graphics.TOP | Graphics.HCENTER);
                g.setColor(41, 0, 0);
                g.fillRect(24, 75, 76, 76);
                // Dark 76x76 panel with a coloured frame, behind the character preview.
                drawFrame(g, 24, 75, 76, 76, panelBack, panelFrame);

                // 状态数字显示（等级/HP/MP/经验）
                Vector temp;
                GraphicsUtil.drawImageFrame(g, bwImage, 108, 85, 23, 12, 3);
                GraphicsUtil.drawImageFrame(g, hnImage, 131, 87, 5, 8, 12);
                // Digits are hnImage frames, 5x8 px, placed 6 px apart. They are drawn from the
                // vector's last element to its first, so the last element ends up leftmost. Frame
                // 12 after each bwImage label is a separator, and frame 11 sits between the
                // current and maximum values, with the maximum starting 5 px after it.
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.level)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, 141 + (temp.size() - 1 - m) * 6, 87, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, bwImage, 108, 101, 23, 12, 0);
                GraphicsUtil.drawImageFrame(g, hnImage, 131, 103, 5, 8, 12);
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.hp)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, 141 + (temp.size() - 1 - m) * 6, 103, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, hnImage, 141 + temp.size() * 6, 103, 5, 8, 11);
                int maxValueX = 141 + temp.size() * 6 + 5;
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.maxLife)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, maxValueX + (temp.size() - 1 - m) * 6, 103, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, bwImage, 108, 117, 23, 12, 1);
                GraphicsUtil.drawImageFrame(g, hnImage, 131, 119, 5, 8, 12);
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.mp)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, 141 + (temp.size() - 1 - m) * 6, 119, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, hnImage, 141 + temp.size() * 6, 119, 5, 8, 11);
                maxValueX = 141 + temp.size() * 6 + 5;
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.maxMagic)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, maxValueX + (temp.size() - 1 - m) * 6, 119, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, bwImage, 108, 133, 23, 12, 2);
                GraphicsUtil.drawImageFrame(g, hnImage, 131, 135, 5, 8, 12);
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.exp)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, 141 + (temp.size() - 1 - m) * 6, 135, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, hnImage, 141 + temp.size() * 6, 135, 5, 8, 11);
                maxValueX = 141 + temp.size() * 6 + 5;
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.expToNext)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, maxValueX + (temp.size() - 1 - m) * 6, 135, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }

                // 背景条按 32 像素平铺
                int stripeCount = Screen.width - 36 >> 5;
                // The stripes are 32 px tiles, so a shift and a mask split the width. For width
                // 240, 204 >> 5 = 6 tiles and 204 & 31 = 12 px left over. Rows are 23 px apart
                // from y 169 and alternate between the two stripe images.
                int stripeRest = Screen.width - 36 & 0x1f;
                g.setColor(16777215);
                for (int i = 0; i < 5; i++) {
                    int y = 169 + i * 23;
                    if ((i & 1) != 0) {
                        for (int j = 0; j < stripeCount; j++) {
                            g.drawImage(httImage, 18 + (j << 5), y, 0);
                        }
                        GraphicsUtil.drawRegionSafe(g, httImage, 0, 0, stripeRest, httImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 18 + (stripeCount << 5), y, 0);
                    } else {
                        for (int j = 0; j < stripeCount; j++) {
                            g.drawImage(httHighImage, 18 + (j << 5), y, 0);
                        }
                        GraphicsUtil.drawRegionSafe(g, httHighImage, 0, 0, stripeRest, httHighImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                                18 + (stripeCount << 5), y, 0);
                    }
                    y++;
                    g.drawImage(hkImage, 18, y, 0);
                    GraphicsUtil.drawRegionSafe(g, hkImage, 0, 0, hkImage.getWidth(), hkImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                            18 + hkImage.getWidth(), y, 0);
                    // The row label is a small-font frame picked by toButtonId from rowLabels
                    // entries 3 to 7, centred over the two mirrored hkImage halves.
                    GraphicsUtil.drawImageFrame(g, fontImage, 18 + ((hkImage.getWidth() << 1) - 47) / 2, y + 3, 47, 12,
                            toButtonId(rowLabels[i + 3], false));
                    // Values per row: attack, defense, critical rate, critical multiplier times
                    // 10, and souls. Rows 2 and 3 get frame 11 after their digits.
                    switch (i) {
                        case 0:
                            temp = GraphicsUtil.splitDigits(hero.totalAttack);
                            break;
                        case 1:
                            temp = GraphicsUtil.splitDigits(hero.totalDefense);
                            break;
                        case 2:
                            temp = GraphicsUtil.splitDigits(hero.criticalRate);
                            break;
                        case 3:
                            // The hit code scales damage by criticalTimes / 10, so criticalTimes
                            // is a multiplier in tenths; times 10 shows it in hundredths, so 15
                            // appears as 150.
                            temp = GraphicsUtil.splitDigits(hero.criticalTimes * 10);
                            break;
                        case 4:
                            temp = GraphicsUtil.splitDigitsKeepZero(hero.soulScore);
                            break;
                        default:
                            break;
                    }
                    for (int k = temp.size() - 1; k >= 0; k--) {
                        GraphicsUtil.drawImageFrame(g, digitImage, (Screen.width >> 1) + (temp.size() - 1 - k) * 6, y + 6,
                                6, 8, ((Integer) temp.elementAt(k)).intValue());
                    }
                    if (i == 2 || i == 3) {
                        GraphicsUtil.drawImageFrame(g, digitImage, (Screen.width >> 1) + temp.size() * 6, y + 6, 6, 8, 11);
                    }
                }

                // 绘制角色形象与当前武器
                g.drawImage(hydImage, 62, 83, Graphics.TOP | Graphics.HCENTER);
                // Both layers use zhongkuiAnim's frame count and advance one frame every two
                // ticks, so the weapon stays in step with the body.
                AniData.draw(g, Fighter.zhongkuiAnim, 52, 80 + hydImage.getHeight(), 0,
                        Screen.tick / 2 % AniData.getFrameCount(Fighter.zhongkuiAnim, 0), false);
                AniData.draw(g, hero.weaponAnim, 52, 80 + hydImage.getHeight(), 0,
                        Screen.tick / 2 % AniData.getFrameCount(Fighter.zhongkuiAnim, 0), false);
                break;
            }
            case 2: { // 兵器子菜单
                // Equipment page: a left key label, the tab arrows, and a header strip at y 160.
                drawDialogBackground(g, buttonLabels[2], buttonLabels[1], true);
                g.drawImage(tabHeader, Screen.width >> 1, 21, Graphics.TOP | Graphics.HCENTER);
                int colCount = (Screen.width - 36) / frameBottomRepeat.getWidth();
                int colRemainder = (Screen.width - 36) % frameBottomRepeat.getWidth();
                if (colCount == 0) {
                    colCount = 1;
                    colRemainder = 0;
                }
                for (byte k = 0; k < colCount; k++) {
                    GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 0, 0, frameBottomRepeat.getWidth(),
                            frameBottomRepeat.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 18 + k * frameBottomRepeat.getWidth(),
                            160 - frameBottomRepeat.getHeight(), 0);
                }
                GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 0, 0, colRemainder, frameBottomRepeat.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
                        18 + colCount * frameBottomRepeat.getWidth(), 160 - frameBottomRepeat.getHeight(), 0);

                // 武器预览面板
                g.setColor(41, 0, 0);
                g.fillRect(24, 80, 76, 55);
                drawFrame(g, 24, 80, 76, 55, panelBack, panelFrame);
                // The arrows above and below the preview bob one pixel, since frameCounter / 2 % 2
                // alternates every two frames.
                GraphicsUtil.drawRegionSafe(g, menuArrowImage, 0, 0, menuArrowImage.getWidth(), menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
                        62 - menuArrowImage.getWidth() / 2, 79 - menuArrowImage.getHeight() - frameCounter / 2 % 2, Graphics.TOP | Graphics.LEFT);
                GraphicsUtil.drawRegionSafe(g, menuArrowImage, 0, 0, menuArrowImage.getWidth(), menuArrowImage.getHeight(), 0,
                        62 - menuArrowImage.getWidth() / 2, 136 + frameCounter / 2 % 2, Graphics.TOP | Graphics.LEFT);
                if (currentEntry != null) {
                    // The group id doubles as the frame index in the 42x34 icon strip.
                    GraphicsUtil.drawImageFrame(g, magicImage, 41, 90, 42, 34, currentEntry.id);
                    // The czImage frame is chosen by comparing the weapon name text against five
                    // fixed names; any other name draws nothing here.
                    if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u6d41\u51b0\u5251")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 3);
                    } else if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u8f70\u96f7\u9524")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 2);
                    } else if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u75be\u98ce\u97ad")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 0);
                    } else if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u7206\u708e\u65a7")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 1);
                    } else if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u55dc\u9b42\u6218\u7532")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 4);
                    }

                    g.setColor(0);
                    int stripeCount = Screen.width - 36 >> 5;
                    int stripeRest = Screen.width - 36 & 0x1f;
                    // One row per stat, 23 px apart from y 160. Each row shows the stat's name
                    // frame, "LV" and its level, the current value (type 2 scaled by 10) with
                    // frame 11 after types 1 and 2, and on the right the crystal icon, frame 10
                    // and the enchant bonus.
                    for (int entryCount = 0; entryCount < currentEntry.items.size(); entryCount++) {
                        Stat stat = (Stat) currentEntry.items.elementAt(entryCount);
                        if ((entryCount & 1) != 0) {
                            for (int i = 0; i < stripeCount; i++) {
                                g.drawImage(httImage, 18 + (i << 5), 160 + entryCount * 23, 0);
                            }
                            GraphicsUtil.drawRegionSafe(g, httImage, 0, 0, stripeRest, httImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 18 + (stripeCount << 5),
                                    160 + entryCount * 23, 0);
                        } else {
                            for (int i = 0; i < stripeCount; i++) {
                                g.drawImage(httHighImage, 18 + (i << 5), 160 + entryCount * 23, 0);
                            }
                            GraphicsUtil.drawRegionSafe(g, httHighImage, 0, 0, stripeRest, httHighImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                                    18 + (stripeCount << 5), 160 + entryCount * 23, 0);
                        }
                        g.drawImage(hkImage, 18, 160 + entryCount * 23 + 1, 0);
                        GraphicsUtil.drawRegionSafe(g, hkImage, 0, 0, hkImage.getWidth(), hkImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                                18 + hkImage.getWidth(), 160 + entryCount * 23 + 1, 0);
                        GraphicsUtil.drawImageFrame(g, fontImage, 18 + ((hkImage.getWidth() << 1) - 47) / 2,
                                160 + entryCount * 23 + 1 + 3, 47, 12, toButtonId(Stat.nameOf(stat.type), false));
                        GraphicsUtil.drawImageFrame(g, fontImage, 18 + (hkImage.getWidth() << 1) - 15,
                                160 + entryCount * 23 + 1 + 4, 47, 12, toButtonId("LV", false));
                        // Levels under 10 take one digit; from 10 on, tens and units.
                        if (stat.level < 10) {
                            GraphicsUtil.drawImageFrame(g, digitImage, 18 + (hkImage.getWidth() << 1) + 18,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, stat.level);
                        } else {
                            GraphicsUtil.drawImageFrame(g, digitImage, 18 + (hkImage.getWidth() << 1) + 18,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, stat.level / 10);
                            GraphicsUtil.drawImageFrame(g, digitImage, 18 + (hkImage.getWidth() << 1) + 18 + 6,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, stat.level % 10);
                        }
                        Vector th;
                        for (byte ts = (byte) ((th = GraphicsUtil.splitDigitsKeepZero(
                                stat.type == 2 ? stat.currentValue * 10 : stat.currentValue)).size() - 1); ts >= 0; ts--) {
                            GraphicsUtil.drawImageFrame(g, digitImage,
                                    18 + (hkImage.getWidth() << 1) + 18 + 25 + (th.size() - 1 - ts) * 6,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, ((Integer) th.elementAt(ts)).intValue());
                        }
                        if (stat.type == 1 || stat.type == 2) {
                            GraphicsUtil.drawImageFrame(g, digitImage,
                                    18 + (hkImage.getWidth() << 1) + 18 + 25 + (th.size() - 1) * 6 + 6,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, 11);
                        }
                        Vector bonusDigits;
                        short magX;
                        // The bonus block is right-aligned, one 6 px slot per digit plus one for
                        // frame 10. A bonus of 23 gives magX 18. When splitDigits yields nothing,
                        // magX is 12 and a lone 0 is drawn.
                        if ((bonusDigits = GraphicsUtil.splitDigits(stat.bonus)).size() <= 0) {
                            magX = 12;
                        } else {
                            magX = (short) (6 * (bonusDigits.size() + 1));
                        }
                        g.drawImage(iconImage, Screen.width - 24 - magX - 2 - iconImage.getWidth(),
                                160 + entryCount * 23 + 1 + (20 - iconImage.getHeight()) / 2, 0);
                        GraphicsUtil.drawImageFrame(g, digitImage, Screen.width - 24 - magX, 160 + entryCount * 23 + 1 + 6,
                                6, 8, 10);
                        if (bonusDigits.size() > 0) {
                            for (byte ts = (byte) (bonusDigits.size() - 1); ts >= 0; ts--) {
                                GraphicsUtil.drawImageFrame(g, digitImage,
                                        Screen.width - 24 - magX + 6 + (bonusDigits.size() - 1 - ts) * 6,
                                        160 + entryCount * 23 + 1 + 6, 6, 8,
                                        ((Integer) bonusDigits.elementAt(ts)).intValue());
                            }
                        } else {
                            GraphicsUtil.drawImageFrame(g, digitImage, Screen.width - 24 - magX + 6,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, 0);
                        }
                        bonusDigits.removeAllElements();
                    }
                }
                break;
            }
            case 3: { // 详情页面
                // Detail page for currentEntry: crystal and soul counts along the bottom, then one
                // row per stat with level, bonus, MAX mark and progress bar.
                drawDialogBackground(g, buttonLabels[3], buttonLabels[1], false);
                g.drawImage(detailHeader, Screen.width >> 1, 21, Graphics.TOP | Graphics.HCENTER);
                if (currentEntry != null) {
                    // Crystal count at the bottom left; the soul total sits at the bottom right.
                    g.drawImage(iconImage, 28, Screen.height - 43 - iconImage.getHeight(), 0);
                    GraphicsUtil.drawImageFrame(g, hnImage, 31 + iconImage.getWidth(),
                            Screen.height - 43 - iconImage.getHeight() + (iconImage.getHeight() - 8) / 2, 5, 8, 10);
                    Vector stoneDigits;
                    for (byte m = (byte) ((stoneDigits = GraphicsUtil.splitDigitsKeepZero(hero.bonusCount)).size() - 1); m >= 0; m--) {
                        GraphicsUtil.drawImageFrame(g, hnImage, 31 + iconImage.getWidth() + 5 + 3 + (stoneDigits.size() - 1 - m) * 6,
                                Screen.height - 43 - iconImage.getHeight() + (iconImage.getHeight() - 8) / 2, 5, 8,
                                ((Integer) stoneDigits.elementAt(m)).intValue());
                    }
                    stoneDigits.removeAllElements();
                    GraphicsUtil.drawImageFrame(g, fontImage, Screen.width - 18 - 64 - 24, Screen.height - 43 - 12, 47, 12,
                            toButtonId("\u9b42", true));
                    GraphicsUtil.drawImageFrame(g, hnImage, Screen.width - 18 - 64 - 24 + 30, Screen.height - 43 - 12 + 2,
                            5, 8, 12);
                    Vector soulDigits;
                    for (byte m = (byte) ((soulDigits = GraphicsUtil.splitDigitsKeepZero(hero.soulScore)).size() - 1); m >= 0; m--) {
                        GraphicsUtil.drawImageFrame(g, hnImage, Screen.width - 18 - 64 - 24 + 30 + 5 + (soulDigits.size() - 1 - m) * 6,
                                Screen.height - 43 - 12 + 2, 5, 8, ((Integer) soulDigits.elementAt(m)).intValue());
                    }
                    soulDigits.removeAllElements();

                    // Width of the bars and the message strip: screen width minus 72, leaving 36
                    // px each side.
                    int bMax = Screen.width - 72;
                    g.setColor(0);
                    // Rows are 28 px apart from y 107.
                    for (int entryIndex = 0; entryIndex < currentEntry.items.size(); entryIndex++) {
                        Stat item = (Stat) currentEntry.items.elementAt(entryIndex);
                        GraphicsUtil.drawImageFrame(g, fontImage, 36, 107 + entryIndex * 28, 47, 12,
                                toButtonId(Stat.nameOf(item.type), true));
                        GraphicsUtil.drawImageFrame(g, fontImage, 96, 107 + entryIndex * 28 + 2, 47, 12,
                                toButtonId("LV", true));
                        Vector digits;
                        for (byte m = (byte) ((digits = GraphicsUtil.splitDigitsKeepZero(item.level)).size() - 1); m >= 0; m--) {
                            GraphicsUtil.drawImageFrame(g, hnImage, 111 + (digits.size() - 1 - m) * 6,
                                    107 + entryIndex * 28 + 2 + 2, 5, 8, ((Integer) digits.elementAt(m)).intValue());
                        }
                        g.drawImage(iconImage, 141, 124 - iconImage.getHeight() + entryIndex * 28, 0);
                        GraphicsUtil.drawImageFrame(g, hnImage, 141 + iconImage.getWidth() + 3,
                                124 - iconImage.getHeight() + entryIndex * 28 + (iconImage.getHeight() - 8) / 2, 5, 8, 10);
                        for (byte m = (byte) ((digits = GraphicsUtil.splitDigitsKeepZero(item.bonus)).size() - 1); m >= 0; m--) {
                            GraphicsUtil.drawImageFrame(g, hnImage,
                                    141 + iconImage.getWidth() + 3 + 5 + 3 + (digits.size() - 1 - m) * 6,
                                    124 - iconImage.getHeight() + entryIndex * 28 + (iconImage.getHeight() - 8) / 2, 5, 8,
                                    ((Integer) digits.elementAt(m)).intValue());
                        }
                        digits.removeAllElements();
                        if (item.maxed) {
                            GraphicsUtil.drawImageFrame(g, fontImage, bMax + 36 - 20, 107 + entryIndex * 28 + 2, 47, 12,
                                    toButtonId("MAX", true));
                        }
                        g.drawRect(36, 124 + entryIndex * 28, bMax, 7);
                        // The progress bar fills (bMax - 3) * (accumulated + 1) / threshold px.
                        // For width 240 (bMax 168), accumulated 49 and threshold 100: 165 * 50 /
                        // 100 = 82 px.
                        g.fillRect(38, 126 + entryIndex * 28, (bMax - 3) * (item.accumulated + 1) / item.threshold, 4);
                    }
                    GraphicsUtil.drawRegionSafe(g, magicImage, 42 * currentEntry.id, 0, 42, 34, 0,
                            (Screen.width >> 1) - Screen.margin - 42, 76, Graphics.TOP | Graphics.LEFT);
                    g.drawString(WeaponList.getWeaponName(currentEntry.id), Screen.width >> 1,
                            76 + (-Screen.lineHeight + 31 >> 1), Graphics.TOP | Graphics.LEFT);

                    // Arrows at both ends of the row chosen by statIndex.
                    GraphicsUtil.drawRegionSafe(g, menuArrowImage, 0, 0, menuArrowImage.getWidth(), menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270,
                            35 - menuArrowImage.getWidth(), 127 + statIndex * 28 - menuArrowImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    GraphicsUtil.drawRegionSafe(g, menuArrowImage, 0, 0, menuArrowImage.getWidth(), menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90,
                            Screen.width - 36 + 2, 127 + statIndex * 28 - menuArrowImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

                    // 滚动提示消息
                    if (messageVisible) {
                        // The message slides left 2 px per frame from the right end of the clipped
                        // strip. Once messageOffset passes messageMaxWidth (strip width plus text
                        // width), the text has left the strip and starts again; after
                        // messageRepeat passes it is hidden.
                        g.setClip(36, 62, bMax, Screen.lineHeight);
                        if (enchantMessageIndex == 0) {
                            g.setColor(65280);
                            g.drawString(WeaponList.getWeaponName(currentEntry.id) + enchantTexts[enchantMessageIndex],
                                    bMax + 36 - messageOffset, 62, 0);
                        } else {
                            g.setColor(16711680);
                            g.drawString(enchantTexts[enchantMessageIndex], bMax + 36 - messageOffset, 62, 0);
                        }
                        messageOffset += 2;
                        if (messageOffset > messageMaxWidth) {
                            messageOffset = 0;
                            messageRepeat--;
                            if (messageRepeat <= 0) {
                                messageVisible = false;
                            }
                        }
                    }
                    GraphicsUtil.resetClip(g);

                    g.setColor(16711680);
                    // The hint shows on 6 of every 8 frames, which makes it blink.
                    if ((frameCounter & 7) > 1) {
                        if (hero.soulScore > 0) {
                            // Centred on the width of the combined hint text; the three parts are
                            // then drawn left to right in alternating colours.
                            short hintX = (short) ((Screen.width - Screen.font.stringWidth("\u6309\u4f4f5\u952e\u5f3a\u5316")) / 2);
                            g.setColor(65280);
                            g.drawString(strengthenTexts[0], hintX, Screen.height - 41, 0);
                            g.setColor(16711680);
                            g.drawString(strengthenTexts[1], hintX + Screen.font.stringWidth(strengthenTexts[0]), Screen.height - 41, 0);
                            g.setColor(65280);
                            g.drawString(strengthenTexts[2], hintX + Screen.font.stringWidth(strengthenTexts[0] + strengthenTexts[1]) + 1,
                                    Screen.height - 41, 0);
                            return;
                        }
                        g.setColor(16711680);
                        g.drawString(strengthenTexts[3], Screen.width >> 1, Screen.height - 41, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            }
            default:
                break;
        }
    }


	/* Moves an index left or right with wrap-around between 0 and last. */
	public static int cycleIndex(int current, int cur, int last) {
		// Key code 1 steps back and 2 steps forward, wrapping. With current 0 and last 3, key 1
		// gives 3; with current 3, key 2 gives 0. Any other key returns current unchanged.
		if (Screen.isKeyPressed(1, false, false)) {
            if (--current < 0) {
                current = last;
            }
        } else if (Screen.isKeyPressed(2, false, false)) {
            if (++current > last) {
                current = 0;
            }
        }
        return current;
	}


	/**
	 * Soul reward tier for a level: 1 below 20, 2 for 20 to 39, then one more per 10 levels up to
	 * 7 for 80 to 89, and randomBelow(10) + 5 at 90 or more. loadPhase clamps levels to 79, so its
	 * calls get tiers 1 to 6.
	 */
	private static int levelTier(int level) {
		int tier = 1;
		if (level < 20) {
			tier = 1;
		} else if (level < 40) {
			tier = 2;
		} else if (level < 50) {
			tier = 3;
		} else if (level < 60) {
			tier = 4;
		} else if (level < 70) {
			tier = 5;
		} else if (level < 80) {
			tier = 6;
		} else if (level < 90) {
			tier = 7;
		} else {
			tier = GraphicsUtil.randomBelow(10) + 5;
		}
		return tier;
	}


	/**
	 * Applies the fighter's current weapon. It clears combo counts, derives the weapon level from
	 * the type 0 stat and the skill level from the type 3 stat (each level / 5, so level 10 gives
	 * 2 and level 7 gives 1), and sets the weapon. For a non-enemy fighter it also restarts the
	 * weapon icon animation and reapplies all equipment. The group is found by weaponType through
	 * getWeaponList.
	 */
	private void setupWeapon(Fighter fighter) {
		fighter.clearComboCounts();

		int weaponLevel = 0;
		WeaponList equipmentList = getWeaponList(fighter.weaponType);
		Stat stat = null;
		int equipCount = equipmentList.items.size();
		for (int i = 0; i < equipCount; ++i) {
			stat = (Stat) equipmentList.items.elementAt(i);
			if (stat.type == 0) {
				weaponLevel = stat.level / 5;
				break;
			}
		}

		byte skillLevel = 0;
		for (int i = 0; i < equipCount; ++i) {
			stat = (Stat) equipmentList.items.elementAt(i);
			if (stat.type == 3) {
				skillLevel = (byte)(stat.level / 5);
				break;
			}
		}
		fighter.skillLevel = skillLevel;

		fighter.setWeapon(fighter.weaponType, weaponLevel);		
		
		if (!fighter.isEnemy) {
            iconFrame = 0;
            iconAnimating = true;
			fighter.applyEquipment(fighter.equipment);
		}

		fighter.getClass();
	}
    

	/**
	 * Finds the equipment group with the given id, always searching hero.equipment. When none
	 * matches, the last group examined is returned; an empty vector gives null.
	 */
	public static WeaponList getWeaponList(byte type) {
		WeaponList menu = null;
		int count = hero.equipment.size();

		for (int i = 0; i < count; ++i) {
			menu = (WeaponList) hero.equipment.elementAt(i);
			if (menu.id == type) {
				return menu;
			}
		}

		return menu;
	}


	/**
	 * Called after a strengthening level-up. Only the group of the equipped weapon matters. The
	 * skill level is recomputed, and the weapon skin is refreshed only when the stat checked last
	 * is at level 0, 5 or 10, the points where level / 5 changes.
	 */
	private void refreshSelection(WeaponList menu) {
		if (menu.id != hero.weaponType) {
			return;
		}

		int weaponLevel = 0;
		WeaponList equipmentMenu = getWeaponList(hero.weaponType);
		Stat stat = null;
		int count = equipmentMenu.items.size();

		for (int i = 0; i < count; ++i) {
			stat = (Stat) equipmentMenu.items.elementAt(i);
			if (stat.type == 0) {
				weaponLevel = stat.level / 5;
				break;
			}
		}

		stat = null;

		byte skillLevel = 0;
		for (int i = 0; i < count; ++i) {
			stat = (Stat) equipmentMenu.items.elementAt(i);
			if (stat.type == 3) {
				skillLevel = (byte)(stat.level / 5);
				break;
			}
		}
		hero.skillLevel = skillLevel;

		// stat is the type 3 stat when there is one, otherwise the last item scanned. It is null
		// only for a group with no items.
		if (stat == null) {
			return;
		}

		if (stat.level != 0 && stat.level != 5 && stat.level != 10) {
			return;
		}

		hero.setWeaponSkin(weaponLevel);
        iconFrame = 0;
        iconAnimating = true;
	}


	/* Weapon switch, burst trigger and opening of the in-game menu. */
	private void handleBattleInput() {
		// Key 128 switches weapon. A blocked hero or a running attack animation ends the whole
		// method, so no other key is checked that frame.
		if (Screen.isKeyPressed(128, true, false)) {
			if (hero.inputBlocked || hero.isAttackAnim()) {
				return;
			}
			nextWeapon(hero);
		}

		// Burst key. It needs rage of at least 500 unless debug mode is on, and it is ignored
		// while a burst already runs. drawWorld keeps the burst on for 20 seconds from
		// elapsedTime.
		if (Screen.isKeyPressed(262144, true, false)) {
			if (hero.inputBlocked || hero.isAttackAnim()) {
				return;
			}
			if (!Screen.debugMode && hero.rage < 500) {
				return;
			}
			if (ready) {
				return;
			}
			ready = true;
			elapsedTime = System.currentTimeMillis();
			overlayFrame = 0;
		}

		// Key 32 alone opens the pause menu; with key 64 held as well it does not.
		if (!Screen.isKeyPressed(64, true, false) && Screen.isKeyPressed(32, true, false)) {
			if (hero.inputBlocked) {
				return;
			}
			// HUD and map tile images are freed before the menu images load, so both sets are
			// never held at once. releaseAll reloads the HUD and scenes when the menu closes.
			resetFrameRate();
			healthBarFill = null;
			energyBarFill = null;
			expBarFill = null;
			lifeBarImage = null;
			weaponLogoImage = null;
			chainAttackImage = null;
			System.gc();

			ImageSlot[] scenes;
			if ((scenes = map.tileSheets) != null && scenes.length > 0) {
				for (int i = 0; i < scenes.length; ++i) {
					scenes[i].image = null;
				}
				System.gc();
			}
			map.releaseScenes();

			loadSharedImages();
			httImage = GraphicsUtil.loadImage("/ui/httt.png");
			httHighImage = GraphicsUtil.loadImage("/ui/htttt.png");
			hydImage = GraphicsUtil.loadImage("/ui/hyd.png");
			hkImage = GraphicsUtil.loadImage("/ui/hk.png");
			magicImage = GraphicsUtil.loadImage("/main/uiface.png");
			headerImage = GraphicsUtil.loadImage("/ui/zt.png");
			tabHeader = GraphicsUtil.loadImage("/ui/wq.png");
			menuHeader = GraphicsUtil.loadImage("/ui/xt.png");
			detailHeader = GraphicsUtil.loadImage("/ui/qh.png");
			czImage = GraphicsUtil.loadImage("/ui/cz.png");
			digitImage = GraphicsUtil.loadImage("/ui/smallNum.png");
			bwImage = GraphicsUtil.loadImage("/ui/bw.png");
			hnImage = GraphicsUtil.loadImage("/ui/hn.png");

			// Label table: 0 to 3 are the system menu rows, and 4 to 12 are the on/off and level
			// texts of the four settings, in the order drawMenuPage reads them.
			menuLabels = new String[] {"\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u5927\u5730\u56fe",
				"\u8fd4\u56de\u4e3b\u83dc\u5355", "\u58f0\u97f3    \u5173\u95ed", "\u58f0\u97f3    \u5f00\u542f",
				"\u81ea\u52a8\u8fde\u53d1\u5173\u95ed", "\u81ea\u52a8\u8fde\u53d1\u5f00\u542f",
				"\u66b4\u51fb\u51cf\u901f\u5173\u95ed", "\u66b4\u51fb\u51cf\u901f\u5f00\u542f",
				"\u97f3\u91cf    \u4f4e", "\u97f3\u91cf    \u4e2d", "\u97f3\u91cf    \u9ad8"};
			// These labels are also matched by toButtonId to pick soft-key frames from the small
			// font.
			buttonLabels = new String[] {"\u786e\u5b9a", "\u8fd4\u56de", "\u5f3a\u5316", "\u9644\u9b54"};
			// Entries 3 to 7 name the status page's five rows through toButtonId.
			rowLabels = new String[] {"\u4f53\u529b: ", "\u7075\u529b: ", "\u7ecf\u9a8c: ", "\u653b\u51fb\u529b",
				"\u9632\u5fa1", "\u66b4\u51fb\u7387", "\u66b4\u51fb\u500d\u7387", "\u9b42", "", "", ""};
			pauseTab = 0;
			menuIndex = 0;
			settingsOpen = false;
			currentEntry = null;
			state = 5;
		}
	}


	/* Switches to the next unlocked weapon, wrapping after type 3. */
	public final void nextWeapon(Fighter fighter) {
		byte current;
		byte next;
		if ((current = fighter.weaponType) < 3) {
			next = (byte) (current + 1);
		} else {
			next = 0;
		}

		// Skips locked weapons, wrapping after type 3. With weaponType 1 and flags {true, true,
		// false, true}, next starts at 2, which is locked, and ends at 3. When the current weapon
		// is the only unlocked one, the loop comes back to it and nothing changes.
		while (!fighter.flags[next]) {
			if (next < 3) {
				next++;
				continue;
			}
			next = 0;
		}

		if (next != fighter.weaponType) {
			selectWeapon(fighter, next);
		}
	}


	/**
	 * Sets the type and rebuilds the weapon through setupWeapon.
	 */
	private void selectWeapon(Fighter fighter, byte type) {
		fighter.weaponType = type;
		setupWeapon(fighter);
	}


	/**
	 * Opens the help list (state 15) over the pause menu with three choices; lastSubmenu is the
	 * highlighted one. The label tables are replaced here and rebuilt for the pause menu when key
	 * 64 leaves the list.
	 */
	public static void showHelp() {
		loadSharedImages();
		menuLabels = new String[] {"游戏操作", "游戏道具", "装备强化"};
		buttonLabels = new String[] {"确定", "返回"};
		cachedImage = GraphicsUtil.loadImage("/ui/help.png");
		lastSubmenu = 0;
		state = 15;
	}


	/**
	 * Opens the text view (state 13). The visible line count fits the space below y 130: with
	 * height 320 and 16 px lines, 190 / 16 = 11 lines, or fewer for shorter text, which keeps
	 * paintText inside the array.
	 */
	public static void showText(String text) {
		loadSharedImages();
		menuLines = GraphicsUtil.wrapText(text, Screen.font, Screen.width - 40);
		visibleLineCount = (short) ((Screen.height - 130) / Screen.lineHeight);

		if (menuLines.length < visibleLineCount) {
			visibleLineCount = (short) menuLines.length;
		}

		lastSubmenu = 0;
		buttonLabels = new String[] {"确定", "返回", "强化", "附魔"};
		state = 13;
	}


	/**
	 * Same layout as showText, with aboutText and its own header image, in state 14.
	 */
	public static void showAbout() {
		loadSharedImages();
		menuLines = GraphicsUtil.wrapText(aboutText, Screen.font, Screen.width - 40);
		visibleLineCount = (short) ((Screen.height - 130) / Screen.lineHeight);

		if (menuLines.length < visibleLineCount) {
			visibleLineCount = (short) menuLines.length;
		} 

		lastSubmenu = 0;
		buttonLabels = new String[] {"确定", "返回", "强化", "附魔"};
		cachedImage = GraphicsUtil.loadImage("/ui/about.png");
		state = 14;
	}


	/**
	 * Leaves the text view back to the help list with the first choice highlighted.
	 */
	public static void clearText() {
		menuLines = null;
		state = 15;
		lastSubmenu = 0;
		System.gc();
	}


	/**
	 * Closes the purchase list back to play. Shared menu images are dropped, HUD images reloaded,
	 * and the map's scenes and tile sheets restored before state 1.
	 */
	private void unloadAll() {
		releaseImages();
		loadImages();

		map.loadScenes();
		MapRenderer.loadSheetImages(map.tileSheets);

		menuLabels = null;
		buttonLabels = null;
		
		state = 1;
		aboutImage = null;
		System.gc();
	}


	private static void releaseImages() {
		buttonImage = null;
		titleImage = null;
		frameBottomLine = null;
		frameBottomRepeat = null;
		frameCorner = null;
		frameBorder = null;
		frameTopBar = null;
		frameSideBar = null;
		frameBottomBar = null;
		buttonLeftImage = null;
		buttonRightImage = null;
		menuArrowImage = null;
		fontImage = null;
	}


	/**
	 * Closes the pause menu back to play (state 1). It drops every menu image and label table,
	 * then reloads the HUD images and the map scenes and tiles that handleBattleInput released.
	 */
	private void releaseAll() {
		releaseImages();

		this.httImage = null;
		this.httHighImage = null;
		hydImage = null;
        hkImage  = null;
        digitImage = null;
        magicImage = null;
        headerImage = null;
        tabHeader = null;
        czImage = null;
        menuHeader = null;
        detailHeader = null;
		bwImage = null;
		hnImage = null;
		System.gc();
		
		loadImages();
		map.loadScenes();
		MapRenderer.loadSheetImages(map.tileSheets);
		menuLabels = null;
		buttonLabels = null;
		rowLabels = null;
		this.currentEntry = null;
		state = 1;
		System.gc();
	}


	public static void showSms(String s, boolean pushState) {
		loadSharedImages();
		if (pushState) {
			pushState(state);
		}

		smsWidth = (short) (Screen.width - 40);
		smsLines = GraphicsUtil.wrapText(s, Screen.font, smsWidth);

		if (smsLines.length * Screen.lineHeight > Screen.height - 140) {
			smsVisibleLines = (short) ((Screen.height - 140) / Screen.lineHeight);
		} else {
			smsVisibleLines = (short) smsLines.length;
		}

		for (int i = 0; i < smsLines.length; ++i) {
			GraphicsUtil.debugLog(new StringBuffer().append("smsHintArray[").append(i).append("]").toString(), new StringBuffer().append("         ").append(smsLines[i]).toString());
		}

		GraphicsUtil.debugLog(
			"smsHintLines", new StringBuffer().append("       ").append(smsVisibleLines).toString());
		smsScroll = 0;
		state = 17;
	}


	private static void showDialog(String str) {
		dialogWidth = Screen.width;
		dialogLines = GraphicsUtil.wrapText(str, Screen.font, dialogWidth - 20);
		
		if (dialogLines.length > 3) {
			dialogVisible = 3;
		} else {
			dialogVisible = dialogLines.length;
		}
		
		dialogHeight = Screen.lineHeight * dialogVisible + 14;
		dialogScroll = 0;
		pushState(state);
		state = 10;
	}


	public static void showNotice(String str) {
		dialogWidth = Screen.width;
		noticeLines = GraphicsUtil.wrapText(str, Screen.font, dialogWidth - 20);

		if (noticeLines.length > 3) {
			dialogVisible = 3;
		} else {
			dialogVisible = noticeLines.length;
		}

		dialogHeight = Screen.lineHeight * dialogVisible + 14;
		savedDialogScroll = dialogScroll;
		dialogScroll = 0;
		previousState = state;
		if (resumeScriptAfterMessage) {
			pushState(state);
		}
		state = 11;
	}


	/* Maps a label to its frame index in the font strip; button labels use frames from 13 on. */
	private static byte toButtonId(String label, boolean forButton) {
		int id = 0;
		if (!forButton) {
			if (label.equals("\u653b\u51fb\u529b")) {
				id = 0;
			} else if (label.equals("\u9632\u5fa1")) {
				id = 1;
			} else if (label.equals("\u66b4\u51fb\u7387")) {
				id = 2;
			} else if (label.equals("\u66b4\u51fb\u500d\u7387")) {
				id = 3;
			} else if (label.equals("\u9b42")) {
				id = 4;
			} else if (label.equals("\u6280\u80fd")) {
				id = 5;
			} else if (label.equals("\u751f\u547d")) {
				id = 7;
			} else if (label.equals("\u6cd5\u529b")) {
				id = 8;
			} else if (label.equals("\u751f\u547d\u6062\u590d")) {
				id = 9;
			} else if (label.equals("\u6cd5\u529b\u6062\u590d")) {
				id = 10;
			} else if (label.equals("LV")) {
				id = 11;
			} else if (label.equals("MAX")) {
				id = 12;
			}
		} else if (label.equals("\u8fd4\u56de")) {
			id = 13;
		} else if (label.equals("\u9644\u9b54")) {
			id = 14;
		} else if (label.equals("\u5f3a\u5316")) {
			id = 15;
		} else if (label.equals("\u786e\u5b9a")) {
			id = 16;
		} else if (label.equals("\u9b42")) {
			id = 17;
		} else if (label.equals("\u653b\u51fb\u529b")) {
			id = 18;
		} else if (label.equals("\u66b4\u51fb\u7387")) {
			id = 19;
		} else if (label.equals("\u66b4\u51fb\u500d\u7387")) {
			id = 20;
		} else if (label.equals("\u6280\u80fd")) {
			id = 21;
		} else if (label.equals("\u9632\u5fa1")) {
			id = 22;
		} else if (label.equals("\u751f\u547d")) {
			id = 23;
		} else if (label.equals("\u6cd5\u529b")) {
			id = 24;
		} else if (label.equals("\u751f\u547d\u6062\u590d")) {
			id = 25;
		} else if (label.equals("\u6cd5\u529b\u6062\u590d")) {
			id = 26;
		} else if (label.equals("LV")) {
			id = 27;
		} else if (label.equals("MAX")) {
			id = 28;
		}
		return (byte) id;
	}


	private static void drawFrame(Graphics g, int x, int y, int width, int height,
		Image corner, Image edge) {
		if (width < 0 || height < 0) {
			return;
		}

		int lineRepeatW = (width - (corner.getWidth() << 1)) / edge.getWidth();
		int lineOffsetX = (width - (corner.getWidth() << 1)) % edge.getWidth();
		int lineRepeatH = (height - (corner.getHeight() << 1)) / edge.getWidth();
		int lineOffsetY = (height - (corner.getHeight() << 1)) % edge.getWidth();

		// top and bottom edges
		int i = 0;
		switch(lineRepeatW) {
			case 0:
				if (lineOffsetX > 0) {
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, lineOffsetX, edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, 
						x +
						corner.getWidth(), y, 0);
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, lineOffsetX, edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 
						x +
						corner.getWidth(), y +
						height -
						edge.getHeight(), 0);
				}
				break;
			default:
				for (i = 0; i < lineRepeatW; ++i) {
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, edge.getWidth(), edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, 
						x +
						corner.getWidth() +
						i * edge.getWidth(), y, 0);
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, edge.getWidth(), edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 
						x +
						corner.getWidth() +
						i * edge.getWidth(), y +
						height -
						edge.getHeight(), 0);
				}

				if (lineOffsetX > 0) {
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, lineOffsetX, edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, 
						x +
						corner.getWidth() +
						i * edge.getWidth(), y, 0);
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, lineOffsetX, edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 
						x +
						corner.getWidth() +
						i * edge.getWidth(), y +
						height -
						edge.getHeight(), 0);
				}
		}

		// left and right edges
		switch(lineRepeatH) {
			case 0:
				if (lineOffsetY > 0) {
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, lineOffsetY, edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270, 
						x, y +
						corner.getHeight(), 0);
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, lineOffsetY, edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90, 
						x +
						width -
						edge.getHeight(), y +
						corner.getHeight(), 0);
				}
				break;
			default:
				for (i = 0; i < lineRepeatH; ++i) {
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, edge.getWidth(), edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270, 
						x, y +
						corner.getHeight() +
						i * edge.getWidth(), 0);
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, edge.getWidth(), edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90, 
						x +
						width -
						edge.getHeight(), y +
						corner.getHeight() +
						i * edge.getWidth(), 0);
				}

				if (lineOffsetY > 0) {
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, lineOffsetY, edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270, 
						x, y +
						corner.getHeight() +
						i * edge.getWidth(), 0);
					GraphicsUtil.drawRegionSafe(g, edge, 
						0, 0, lineOffsetY, edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90, 
						x +
						width -
						edge.getHeight(), y +
						corner.getHeight() +
						i * edge.getWidth(), 0);
				}
		}

		// corners
		GraphicsUtil.drawRegionSafe(g, corner, 
			0, 0, corner.getWidth(), corner.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, 
			y, 0);
		GraphicsUtil.drawRegionSafe(g, corner, 
			0, 0, corner.getWidth(), corner.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 
			x +
			width -
			corner.getWidth(), y, 0);
		GraphicsUtil.drawRegionSafe(g, corner, 
			0, 0, corner.getWidth(), corner.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, x, 
			y +
			height -
			corner.getHeight(), 0);
		GraphicsUtil.drawRegionSafe(g, corner, 
			0, 0, corner.getWidth(), corner.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 
			x +
			width -
			corner.getWidth(), y +
			height -
			corner.getHeight(), 0);
	}


	public static void drawDialogBackground(Graphics g, String leftText, String rightText, boolean showHint) { 
		GraphicsUtil.resetClip(g);
		g.setColor(15192729);
		g.fillRect(0, 0, Screen.width, Screen.height);

		int widthRepeatCount = (short) ((Screen.width - 36) / buttonImage.getWidth());
		int widthRemainder = (short) ((Screen.width - 36) % buttonImage.getWidth());
		if (widthRepeatCount == 0) {
			widthRepeatCount = 1;
			widthRemainder = 0;
		}

		for (byte i = 0; i < widthRepeatCount; ++i) {
			g.drawImage(buttonImage, 18 + i * buttonImage.getWidth(), 23, 0);
			g.drawImage(frameBottomRepeat, 18 + i * frameBottomRepeat.getWidth(), 23 +
				buttonImage.getHeight(), 0);
			GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 
				0, 0, frameBottomRepeat.getWidth(), frameBottomRepeat.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 
				18 +
				i * frameBottomRepeat.getWidth(), Screen.height -
				18 -
				frameBottomLine.getHeight() -
				frameBottomRepeat.getHeight(), 0);
		}

		GraphicsUtil.drawRegionSafe(g, buttonImage, 
			0, 0, widthRemainder, buttonImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, 
			18 +
			widthRepeatCount *
			buttonImage.getWidth(), 23, 0);
		GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 
			0, 0, widthRemainder, frameBottomRepeat.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, 
			18 +
			widthRepeatCount *
			frameBottomRepeat.getWidth(), 23 +
			buttonImage.getHeight(), 0);
		GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 
			0, 0, widthRemainder, frameBottomRepeat.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 
			18 +
			widthRepeatCount *
			frameBottomRepeat.getWidth(), Screen.height -
			18 -
			frameBottomLine.getHeight() -
			frameBottomRepeat.getHeight(), 0);
		g.drawImage(titleImage, Screen.width >> 1, 27, Graphics.TOP | Graphics.HCENTER);

		int lineCount = (short) ((Screen.width - 36) / frameBottomLine.getWidth());
		frameBottomLine.getWidth();
		if (lineCount == 0) {
			lineCount = 1;
		}

		for (byte i = 0; i < lineCount; ++i) {
			g.drawImage(frameBottomLine, 18 +
				i * frameBottomLine.getWidth(), 
				Screen.height - 18 - frameBottomLine.getHeight(), 0);
		}

		GraphicsUtil.drawRegionSafe(g, frameBottomLine, 
			0, 0, frameBottomLine.getWidth(), frameBottomLine.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, 
			18 + lineCount * frameBottomLine.getWidth(), 
			Screen.height - 18 - frameBottomLine.getHeight(), 0);
		drawFrame(g, 0, 0, Screen.width, Screen.height, frameCorner, frameBorder);

		g.drawImage(frameTopBar, 0, 18, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegionSafe(g, frameTopBar, 
			0, 0, frameTopBar.getWidth(), frameTopBar.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 
			Screen.width -
			frameTopBar.getWidth(), 18, Graphics.TOP | Graphics.LEFT);
		g.drawImage(frameSideBar, 0, 71, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegionSafe(g, frameSideBar, 
			0, 0, frameSideBar.getWidth(), frameSideBar.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 
			Screen.width -
			frameSideBar.getWidth(), 71, Graphics.TOP | Graphics.LEFT);
		g.drawImage(frameBottomBar, 0, Screen.height - 14, Graphics.BOTTOM | Graphics.LEFT);
		GraphicsUtil.drawRegionSafe(g, frameBottomBar, 
			0, 0, frameBottomBar.getWidth(), frameBottomBar.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 
			Screen.width -
			frameBottomBar.getWidth(), 
			Screen.height - 14 -
			frameBottomBar.getHeight(), Graphics.TOP | Graphics.LEFT);
	
		g.setColor(0);
		if (leftText != null && state != 13 && state != 14) {
			g.drawImage(buttonLeftImage, 
				18, Screen.height - 18, Graphics.BOTTOM | Graphics.LEFT);
			GraphicsUtil.drawImageFrame(g, fontImage, 14, 
				Screen.height - 18 - 
					buttonLeftImage.getHeight() + (
						(buttonLeftImage.getHeight() - 12) / 2), 47, 12, 
				toButtonId(leftText, true));
		}

		if (rightText != null) {
			g.drawImage(buttonRightImage, 
				Screen.width - 18, Screen.height - 18, Graphics.BOTTOM | Graphics.RIGHT);
			GraphicsUtil.drawImageFrame(g, fontImage, 
				Screen.width - 
				18 - 7 - 34, 
				Screen.height - 18 - buttonLeftImage.getHeight() + (
					(buttonLeftImage.getHeight() - 12) / 2), 47, 12, 
				toButtonId(rightText, true));
		}

		if (showHint) {
			if (arrowImage == null) {
				arrowImage = GraphicsUtil.loadImage("/must/arrow.png");
			}

			g.drawImage(arrowImage, 
				 64 + Screen.tick / 2 % 2, 28, Graphics.TOP | Graphics.LEFT);
			GraphicsUtil.drawRegionSafe(g, arrowImage, 
				0, 0, arrowImage.getWidth(), arrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 
				Screen.width - 
				64 - Screen.tick / 2 % 2, 28, Graphics.TOP | Graphics.RIGHT);
		}

		GraphicsUtil.resetClip(g);
	}


    /** Handles input and animation for the current state, once per frame. */
    public final void update() {
        frameCounter++;
        switch (state) {
            case 0:
                // level selection list
                if (this.boxHeight >= this.boxTargetHeight) {
                    if (!this.listScrolling) {
                        if (Screen.isKeyPressed(4, false, false)) {
                            if (this.selectedTile > 1) {
                                this.selectedTile--;
                                this.setupText(this.levelDescriptions[this.selectedTile + this.firstTile - 1]);
                            } else if (this.firstTile > 0) {
                                this.listScrolling = true;
                                this.scrollingUp = true;
                                this.firstTile--;
                                this.tileCount = 5;
                                this.tileOriginX -= 52;
                                this.listSpeed = 0;
                            }
                        } else if (Screen.isKeyPressed(8, false, false)) {
                            if (this.selectedTile < 4) {
                                this.selectedTile++;
                                this.setupText(this.levelDescriptions[this.selectedTile + this.firstTile - 1]);
                            } else if (this.firstTile < 3) {
                                this.listScrolling = true;
                                this.scrollingUp = false;
                                this.tileCount = 5;
                                this.listSpeed = 0;
                            }
                        } else if (Screen.isKeyPressed(64, false, false)) {
                            this.releaseLevelImages();
                            Screen.nextScreen = 1;
                        } else if (Screen.isKeyPressed(48, false, false)) {
                            if (this.levelChoice <= 0) {
                                return;
                            }
                            if (this.flags[this.levelChoice - 1]) {
                                hero.canAct = true;
                                this.releaseLevelImages();
                                stage = this.levelChoice;
                                levelStartTime = System.currentTimeMillis();
                                this.startLevel(stage, this.startPoints[stage - 1][0], Integer.parseInt(this.startPoints[stage - 1][1]),
                                        Integer.parseInt(this.startPoints[stage - 1][2]), Integer.parseInt(this.startPoints[stage - 1][3]));
                                this.startPoints = null;
                            }
                        }
                    }
                    // list scroll animation
                    if (this.listScrolling) {
                        if (this.scrollingUp) {
                            this.listSpeed++;
                            this.tileOriginX += this.listSpeed;
                            if (this.tileOriginX >= 18) {
                                this.tileOriginX = 18;
                                this.listScrolling = false;
                                this.tileCount = 4;
                                this.setupText(this.levelDescriptions[this.selectedTile + this.firstTile - 1]);
                            }
                        } else {
                            this.listSpeed--;
                            this.tileOriginX += this.listSpeed;
                            if (this.tileOriginX <= -34) {
                                this.tileOriginX = 18;
                                this.firstTile++;
                                this.listScrolling = false;
                                this.tileCount = 4;
                                this.setupText(this.levelDescriptions[this.selectedTile + this.firstTile - 1]);
                            }
                        }
                    }
                    this.levelChoice = this.selectedTile + this.firstTile;
                }
                return;
            case 4:
                if (Screen.isKeyPressed(64, true, false)) {
                    this.returnToMap();
                }
                return;
            case 5:
                // pause menu: settings, strengthening and enchanting tabs
                switch (this.pauseTab) {
                    case 0:
                    case 1:
                        if (Screen.isKeyPressed(64, false, false) && !this.settingsOpen) {
                            this.releaseAll();
                        }
                        break;
                    case 2:
                        if (Screen.isKeyPressed(32, false, false)) {
                            this.statIndex = 0;
                            this.pauseTab = 3;
                            break;
                        }
                        if (Screen.isKeyPressed(64, false, false)) {
                            this.releaseAll();
                            break;
                        }
                        this.skillSetIndex = cycleIndex(this.skillSetIndex, 0, hero.equipment.size() - 1);
                        this.currentEntry = (WeaponList) hero.equipment.elementAt(this.skillSetIndex);
                        break;
                    case 3:
                        if (Screen.isKeyPressed(2, false, false)) {
                            this.statIndex++;
                            if (this.statIndex > this.currentEntry.items.size() - 1) {
                                this.statIndex = 0;
                            }
                        } else if (Screen.isKeyPressed(1, false, false)) {
                            this.statIndex--;
                            if (this.statIndex < 0) {
                                this.statIndex = this.currentEntry.items.size() - 1;
                            }
                        } else if (Screen.isKeyPressed(16, false, false)) {
                            this.messageVisible = false;
                            Stat stat;
                            if (this.currentEntry != null && !(stat = (Stat) this.currentEntry.items.elementAt(this.statIndex)).maxed) {
                                int step = 8;
                                // spend souls while the key is held, faster the longer it is held
                                while (hero.soulScore > 0 && (Screen.held(16, false) || Screen.held(32, false))) {
                                    int amount;
                                    if ((amount = step >> 3) > stat.threshold - stat.accumulated) {
                                        amount = stat.threshold - stat.accumulated;
                                    }
                                    if (hero.soulScore > amount) {
                                        hero.soulScore -= amount;
                                    } else {
                                        amount = hero.soulScore;
                                        hero.soulScore = 0;
                                    }
                                    stat.accumulated += amount;
                                    int gained;
                                    if ((gained = stat.collectGain()) != -1) {
                                        if (hero.weaponType == this.currentEntry.id || this.currentEntry.id == 4) {
                                            hero.applyItemStats(this.currentEntry);
                                        }
                                        this.refreshSelection(this.currentEntry);
                                        hero.soulScore += gained;
                                        break;
                                    }
                                    Screen.repaintNow();
                                    step++;
                                }
                            }
                        } else if (Screen.isKeyPressed(32, false, false)) {
                            // enchant with a magic crystal
                            if (hero.bonusCount > 0) {
                                hero.bonusCount--;
                                ((Stat) this.currentEntry.items.elementAt(this.statIndex)).bonus++;
                                this.enchantMessageIndex = 0;
                                this.messageRepeat = 3;
                                this.messageVisible = true;
                                this.messageOffset = 0;
                                this.messageMaxWidth = (short) (Screen.width - 72
                                        + Screen.font.stringWidth(new StringBuffer(String.valueOf(WeaponList.getWeaponName(this.currentEntry.id)))
                                        .append(this.enchantTexts[this.enchantMessageIndex]).toString()));
                                if (hero.weaponType == this.currentEntry.id || this.currentEntry.id == 4) {
                                    hero.applyItemStats(this.currentEntry);
                                }
                            } else {
                                this.enchantMessageIndex = 1;
                                this.messageRepeat = 3;
                                this.messageVisible = true;
                                this.messageOffset = 0;
                                this.messageMaxWidth = (short) (Screen.width - 72 + Screen.font.stringWidth(this.enchantTexts[this.enchantMessageIndex]));
                            }
                        } else if (Screen.isKeyPressed(64, false, false)) {
                            this.pauseTab = 2;
                            this.messageVisible = false;
                        }
                        break;
                    default:
                        break;
                }
                if (this.pauseTab == 0) {
                    if (!this.settingsOpen) {
                        if (Screen.isKeyPressed(48, false, false)) {
                            switch (this.menuIndex) {
                                case 0:
                                    this.settingsOpen = true;
                                    this.menuIndex = 0;
                                    break;
                                case 1:
                                    showHelp();
                                    break;
                                case 2: {
                                    String text = "\u662f\u5426\u8fd4\u56de\u5927\u5730\u56fe\uff1f";
                                    confirmReturnMap = true;
                                    showDialog(text);
                                    break;
                                }
                                case 3: {
                                    String text = "\u662f\u5426\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
                                    confirmReturnMenu = true;
                                    showDialog(text);
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else {
                            this.menuIndex = cycleIndex(this.menuIndex, 0, 3);
                        }
                    } else if (Screen.isKeyPressed(64, false, false)) {
                        this.settingsOpen = false;
                        this.menuIndex = 0;
                    } else if (Screen.isKeyPressed(48, false, false)) {
                        // settings: sound, volume, auto fire, critical slow-down
                        if (this.menuIndex == 0) {
                            if (GameMidlet.soundOn = !GameMidlet.soundOn) {
                                playMusic();
                            } else {
                                MusicPlayer.getInstance().stop();
                            }
                        } else if (this.menuIndex == 1) {
                            if (++MusicPlayer.volumeLevel > 3) {
                                MusicPlayer.volumeLevel = 1;
                            }
                            if (GameMidlet.soundOn) {
                                MusicPlayer.getInstance().applyVolume();
                            }
                        } else if (this.menuIndex == 2) {
                            GameMidlet.autoFire = !GameMidlet.autoFire;
                        } else if (this.menuIndex == 3) {
                            GameMidlet.isOpenCriticalSlow = !GameMidlet.isOpenCriticalSlow;
                            GraphicsUtil.debugLog("GameMidlet.isOpenCriticalSlow",
                                    new StringBuffer().append(GameMidlet.isOpenCriticalSlow).toString());
                        }
                    } else {
                        this.menuIndex = cycleIndex(this.menuIndex, 0, 3);
                    }
                }
                // switch tabs
                if (!this.settingsOpen && this.pauseTab != 3) {
                    if (Screen.isKeyPressed(4, false, false)) {
                        this.pauseTab--;
                        if (this.pauseTab < 0) {
                            this.pauseTab = 2;
                        }
                        if (this.pauseTab == 2) {
                            this.skillSetIndex = 0;
                            this.currentEntry = (WeaponList) hero.equipment.elementAt(this.skillSetIndex);
                        }
                    } else if (Screen.isKeyPressed(8, false, false)) {
                        this.pauseTab++;
                        if (this.pauseTab > 2) {
                            this.pauseTab = 0;
                        }
                        if (this.pauseTab == 2) {
                            this.skillSetIndex = 0;
                            this.currentEntry = (WeaponList) hero.equipment.elementAt(this.skillSetIndex);
                        }
                    }
                }
                break;
            case 9:
                // purchase menu
                if (Screen.isKeyPressed(64, false, false)) {
                    this.unloadAll();
                    break;
                }
                if (Screen.isKeyPressed(32, false, false)) {
                    String text = null;
                    if ((SmsPayment.maxCount = (byte) (SmsPayment.fee / SmsPayment.price)) <= 0) {
                        SmsPayment.maxCount = 1;
                    }
                    SmsPayment.expDoublePending = false;
                    SmsPayment.soulDoublePending = false;
                    SmsPayment.levelUp2Pending = false;
                    SmsPayment.magicStonePending = false;
                    switch (this.menuIndex) {
                        case 0:
                            SmsPayment.expDoublePending = true;
                            text = new StringBuffer("\u7ecf\u9a8c\u7ffb\u500d\uff0c\u8d44\u8d39").append(SmsPayment.fee)
                                    .append("\u5143\u3002\u9700\u53d1\u9001").append(SmsPayment.maxCount)
                                    .append("\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c")
                                    .append(SmsPayment.count + 1).append("\u6761\u3002&").toString();
                            break;
                        case 1:
                            SmsPayment.soulDoublePending = true;
                            text = new StringBuffer("\u7d2b\u9b42\u7ffb\u500d\uff0c\u8d44\u8d39").append(SmsPayment.fee)
                                    .append("\u5143\u3002\u9700\u53d1\u9001").append(SmsPayment.maxCount)
                                    .append("\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c")
                                    .append(SmsPayment.count + 1).append("\u6761\u3002&").toString();
                            break;
                        case 2:
                            SmsPayment.levelUp2Pending = true;
                            text = new StringBuffer("\u4eba\u7269\u7b49\u7ea7\u63d0\u53472\u7ea7\uff0c\u8d44\u8d39")
                                    .append(SmsPayment.fee).append("\u5143\u3002\u9700\u53d1\u9001").append(SmsPayment.maxCount)
                                    .append("\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c")
                                    .append(SmsPayment.count + 1).append("\u6761\u3002&").toString();
                            break;
                        case 3:
                            SmsPayment.magicStonePending = true;
                            text = new StringBuffer("\u589e\u52a03\u4e2a\u9b54\u77f3\uff0c\u8d44\u8d39").append(SmsPayment.fee)
                                    .append("\u5143\u3002\u9700\u53d1\u9001").append(SmsPayment.maxCount)
                                    .append("\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c")
                                    .append(SmsPayment.count + 1).append("\u6761\u3002&").toString();
                            break;
                        default:
                            break;
                    }
                    GraphicsUtil.debugLog("systemIndex", new StringBuffer().append(this.menuIndex).toString());
                    showSms(new StringBuffer(String.valueOf(text)).append(SmsPayment.payParam).toString(), true);
                    break;
                }
                this.menuIndex = cycleIndex(this.menuIndex, 0, 3);
                break;
            case 10:
                // yes/no confirmation dialog
                if (Screen.isKeyPressed(1, false, false)) {
                    if (--dialogScroll < 0) {
                        dialogScroll = 0;
                    }
                } else if (Screen.isKeyPressed(2, false, false)) {
                    if (dialogScroll + dialogVisible < dialogLines.length) {
                        dialogScroll++;
                    }
                } else if (Screen.isKeyPressed(32, false, false)) {
                    Screen.heldKeys = 0;
                    Screen.canvas.pendingPressed = 0;
                    if (confirmReturnMenu) {
                        popState();
                        confirmReturnMenu = false;
                        this.releaseResources();
                    } else if (confirmReturnMap) {
                        confirmReturnMap = false;
                        SaveManager.getInstance().saveGame(hero);
                        hero.mapX = hero.savedMapX;
                        hero.mapY = hero.savedMapY;
                        this.returnToMap();
                    }
                } else if (Screen.isKeyPressed(64, false, false)) {
                    confirmReturnMenu = false;
                    confirmReturnMap = false;
                    dialogLines = null;
                    popState();
                }
                break;
            case 11:
                // message dialog
                if (Screen.isKeyPressed(1, false, false)) {
                    if (--dialogScroll < 0) {
                        dialogScroll = 0;
                    }
                } else if (Screen.isKeyPressed(2, false, false)) {
                    if (dialogScroll + dialogVisible < noticeLines.length) {
                        dialogScroll++;
                    }
                } else if (Screen.isKeyPressed(96, false, false)) {
                    previousState = -1;
                    dialogScroll = savedDialogScroll;
                    noticeLines = null;
                    popState();
                    if (resumeScriptAfterMessage) {
                        resumeScriptAfterMessage = false;
                        this.release(this.entity);
                        this.advanceEvents();
                    }
                }
                break;
            case 13:
                // scrolling text view
                if (Screen.isKeyPressed(64, false, false)) {
                    clearText();
                    break;
                }
                if (Screen.isKeyPressed(1, false, false)) {
                    if (--lastSubmenu < 0) {
                        lastSubmenu = 0;
                    }
                } else if (Screen.isKeyPressed(2, false, false) && lastSubmenu + visibleLineCount < menuLines.length) {
                    lastSubmenu++;
                }
                break;
            case 15:
                // help pages
                if (Screen.isKeyPressed(64, false, false)) {
                    cachedImage = null;
                    menuLabels = null;
                    buttonLabels = null;
                    menuLabels = new String[]{"\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                            "\u8fd4\u56de\u5927\u5730\u56fe", "\u8fd4\u56de\u4e3b\u83dc\u5355",
                            "\u58f0\u97f3    \u5173\u95ed", "\u58f0\u97f3    \u5f00\u542f",
                            "\u81ea\u52a8\u8fde\u53d1\u5173\u95ed", "\u81ea\u52a8\u8fde\u53d1\u5f00\u542f",
                            "\u66b4\u51fb\u51cf\u901f\u5173\u95ed", "\u66b4\u51fb\u51cf\u901f\u5f00\u542f",
                            "\u97f3\u91cf    \u4f4e", "\u97f3\u91cf    \u4e2d", "\u97f3\u91cf    \u9ad8"};
                    buttonLabels = new String[]{"\u786e\u5b9a", "\u8fd4\u56de", "\u5f3a\u5316", "\u9644\u9b54"};
                    state = 5;
                    break;
                }
                if (Screen.isKeyPressed(32, false, false)) {
                    switch (lastSubmenu) {
                        case 0:
                            showText(titleText);
                            break;
                        case 1:
                            showText(subtitleText);
                            break;
                        case 2:
                            showText(footerText);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                lastSubmenu = (short) cycleIndex(lastSubmenu, 0, 2);
                break;
            case 16:
                if (Screen.isKeyPressed(64, false, false)) {
                    this.releaseResources();
                }
                break;
            case 17:
                // SMS payment confirmation
                if (Screen.isKeyPressed(1, false, false)) {
                    if (--smsScroll < 0) {
                        smsScroll = 0;
                    }
                } else if (Screen.isKeyPressed(2, false, false)) {
                    if (smsScroll + smsVisibleLines < smsLines.length) {
                        smsScroll++;
                    }
                } else if (Screen.isKeyPressed(32, false, false)) {
                    MusicPlayer.getInstance().stop();
                    previousState = state;
                    if (SmsPayment.fullGamePending) {
                        SmsPayment.buyFullGame();
                    } else if (SmsPayment.expDoublePending) {
                        SmsPayment.buyExpDouble();
                    } else if (SmsPayment.soulDoublePending) {
                        SmsPayment.buySoulDouble();
                    } else if (SmsPayment.levelUpPending) {
                        SmsPayment.buyLevelUp();
                    } else if (SmsPayment.levelUp2Pending) {
                        SmsPayment.buyLevelUp2();
                    } else if (SmsPayment.magicStonePending) {
                        SmsPayment.buyMagicStones();
                    } else if (SmsPayment.permanentPending && SmsPayment.buyPermanentMax()) {
                        SmsPayment.permanentPending = false;
                    }
                    playMusic();
                    if (!SmsPayment.lastSendOk) {
                        showNotice("\u53d1\u9001\u5931\u8d25!");
                    }
                } else if (Screen.isKeyPressed(64, false, false)) {
                    smsLines = null;
                    SmsPayment.expDoublePending = false;
                    SmsPayment.soulDoublePending = false;
                    SmsPayment.levelUpPending = false;
                    SmsPayment.levelUp2Pending = false;
                    SmsPayment.magicStonePending = false;
                    previousState = -1;
                    playMusic();
                    if (SmsPayment.permanentPending) {
                        SmsPayment.permanentPending = false;
                    }
                    SmsPayment.fullGamePending = false;
                    popState();
                }
                break;
            default: {
                if (state != 6 && !this.cloudMode) {
                    updateGame();
                    if (state == 3) {
                        this.updateTalk();
                    }
                    break;
                }
                // cutscene: intro actor slides in, then bobs up and down
                if (this.floatActors.length > 0) {
                    if (this.introSteps-- > 0) {
                        this.introX -= 3;
                        this.introY += 3;
                    } else if (this.bobTimer-- > 0) {
                        this.introY += this.bobDown ? 2 : -2;
                    } else {
                        this.bobTimer = 20;
                        this.bobDown = !this.bobDown;
                    }
                    this.floatActors[0].setPosition(this.introX, this.introY);
                }
                if (this.gloryPlaying && !this.gloryDone) {
                    if (this.gloryFrame < AniData.getFrameCount(this.gloryAnims[this.gloryIndex], 0) - 1) {
                        if ((frameCounter & 1) == 0) {
                            this.gloryFrame++;
                        }
                    } else {
                        this.gloryIndex++;
                        this.gloryFrame = 0;
                        if (this.gloryIndex > 2) {
                            this.gloryDone = true;
                            this.gloryPlaying = false;
                            this.gloryIndex = 0;
                            this.gloryFrame = 0;
                            this.release(this.entity);
                            this.advanceEvents();
                        }
                    }
                }
                // guide sprite follows the hero with capped, damped speed
                if (this.guideVisible) {
                    if (this.fairyFrame < AniData.getFrameCount(Fighter.fairyAnim, 0) - 1) {
                        this.fairyFrame++;
                    } else {
                        this.fairyFrame = 0;
                    }
                    int targetX = hero.posX - 35;
                    int targetY = hero.posY - this.guideOffsetY - 50;
                    if (this.floatX < targetX - 20) {
                        this.velocityX++;
                    } else if (this.floatX > targetX + 20) {
                        this.velocityX--;
                    }
                    if (this.floatY < targetY - 10) {
                        this.velocityY += 2;
                    } else if (this.floatY > targetY + 10) {
                        this.velocityY -= 2;
                    }
                    if (this.velocityX > 8) {
                        this.velocityX = 8;
                    } else if (this.velocityX < -8) {
                        this.velocityX = -8;
                    }
                    if (this.velocityY > 10) {
                        this.velocityY = 10;
                    } else if (this.velocityY < -10) {
                        this.velocityY = -10;
                    }
                    this.floatX += this.velocityX;
                    this.floatY += this.velocityY;
                    if (this.floatX > targetX && this.velocityX > 0) {
                        this.floatX = targetX;
                        this.velocityX = 0;
                    } else if (this.floatX < targetX && this.velocityX < 0) {
                        this.floatX = targetX;
                        this.velocityX = 0;
                    }
                    if (this.lastTargetX == targetX) {
                        if (this.velocityX > 2) {
                            this.velocityX -= 2;
                        } else if (this.velocityX < -2) {
                            this.velocityX += 2;
                        }
                    }
                    this.lastTargetX = targetX;
                    if (this.floatY > targetY && this.velocityY > 0) {
                        this.floatY = targetY;
                        this.velocityY = 0;
                    } else if (this.floatY < targetY && this.velocityY < 0) {
                        this.floatY = targetY;
                        this.velocityY = 0;
                    }
                    if (this.lastTargetY == targetY) {
                        if (this.velocityY > 2) {
                            this.velocityY--;
                        } else if (this.velocityY < -2) {
                            this.velocityY++;
                        }
                    }
                    this.lastTargetY = targetY;
                    if (this.floatX == targetX && this.floatY == targetY && this.guideWaiting) {
                        this.guideWaiting = false;
                        this.release(this.entity);
                        this.advanceEvents();
                    }
                }
                // timed wait in the script
                if (this.waiting && (System.currentTimeMillis() - this.waitStart) / 1000L >= this.waitSeconds) {
                    this.waiting = false;
                    Screen.inputLocked = false;
                    this.release(this.entity);
                    this.advanceEvents();
                }
                // hero leaves the screen to the right
                if (this.heroExiting) {
                    hero.action = 7;
                    hero.posX += 12;
                    hero.posY += this.fallSpeed;
                    this.fallSpeed += 2;
                    if (hero.posX > Screen.width + 11) {
                        this.fallSpeed = 0;
                        this.cloudMode = false;
                        this.exitPending = false;
                        this.release(this.entity);
                        this.advanceEvents();
                        this.releaseIntro();
                        this.returnToMap();
                    }
                }
                // skip the cutscene
                if (Screen.isKeyPressed(128, false, false) && this.introStage != 0) {
                    this.cloudMode = false;
                    Fighter.actorScript = null;
                    introScript = null;
                    this.eventQueue = null;
                    this.releaseIntro();
                    this.returnToMap();
                }
                if (state == 3) {
                    this.updateTalk();
                }
                break;
            }
        }
    }


    private void releaseResources() {
        SaveManager.getInstance().saveGame(hero);
        Sprite.releaseSheets();
        Sprite.sheetNames = null;
        GameWorld.levelUpIcon = null;
        for (byte b = 0; b < GameWorld.overlayImages.length; ++b) {
            GameWorld.overlayImages[b] = null;
        }
        GameWorld.overlayImages = null;
        GameWorld.flashFrames = new Image[2];
        for (byte b = 0; b < GameWorld.flashFrames.length; ++b) {
            GameWorld.flashFrames[b] = null;
        }
        GameWorld.flashFrames = null;
        GameWorld.slotImages = new Image[3];
        for (byte b = 0; b < GameWorld.slotImages.length; ++b) {
            GameWorld.slotImages[b] = null;
        }
        GameWorld.slotImages = null;
        GameWorld.iconImage = null;
        GameWorld.damageDigits = null;
        EffectFactory.getInstance().clearAll();
        Fighter.releaseAll();
        hero.releaseWeaponAnim();
        hero = null;
        for (int i = 0; i < Effect.classFrames.length; ++i) {
            for (int j = 0; j < Effect.classFrames[i].length; ++j) {
                AniData.clear(Effect.classFrames[i][j]);
                Effect.classFrames[i][j] = null;
            }
        }
        Effect.classFrames = null;
        AniData.clear(Effect.dashFrames);
        Effect.dashFrames = null;
        AniData.clear(Effect.frontFrames);
        Effect.frontFrames = null;
        AniData.clear(Effect.sideFrames);
        Effect.sideFrames = null;
        AniData.clear(Effect.backFrames);
        Effect.backFrames = null;
        if (Effect.idleFrames != null) {
            AniData.clear(Effect.idleFrames);
            Effect.idleFrames = null;
        }
        if (Effect.runFrames != null) {
            AniData.clear(Effect.runFrames);
            Effect.runFrames = null;
        }
        if (Effect.specialFrames != null) {
            AniData.clear(Effect.specialFrames);
            Effect.specialFrames = null;
        }
        Effect.shadowImage = null;
        Effect.glowImage = null;
        Effect.flashImage = null;
        this.release();
        System.gc();
        Screen.nextScreen = 1;
    }

    
    public static void updateChoices() {
        GameWorld.lastSubmenu = (short)cycleIndex(GameWorld.lastSubmenu, 0, 2);
    }

    
    public static void moveSelection() {
        if (Screen.isKeyPressed(1, false, false)) {
            if (--GameWorld.lastSubmenu < 0) {
                GameWorld.lastSubmenu = 0;
            }
        }
        else if (Screen.isKeyPressed(2, false, false) && GameWorld.lastSubmenu + GameWorld.visibleLineCount < GameWorld.menuLines.length) {
            ++GameWorld.lastSubmenu;
        }
    }

    
    private void updateTalk() {
        if (this.lineScroll < this.headHeight && (this.lineScroll += 8) >= this.headHeight) {
            this.lineScroll = this.headHeight;
        }
        if (this.lineScroll < this.headHeight) {
            return;
        }
        if (Screen.isKeyPressed(32, false, false) || Screen.isKeyPressed(64, false, false) || Screen.isKeyPressed(16, false, false)) {
            if (this.lineCursor < this.headLines.length - this.talkVisibleCount) {
                ++this.lineCursor;
            }
            else {
                Enemy.paused = false;
                GraphicsUtil.debugLog("在 finishTalk中 Monster.isPause", new StringBuffer().append(Enemy.paused).toString());
                this.headIcon = null;
                this.headName = null;
                this.headLines = null;
                popState();
                release(this.entity);
                advanceEvents();
            }
        }
    }

    
    public final void paint(final Graphics g) {
        switch (GameWorld.state) {
            case 0: {
                g.setColor(0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                g.setClip(15, 0, Screen.width - 30, Screen.height);
                for (int i = 0; i < this.tileCount; ++i) {
                    final int level = this.firstTile + i;
                    int imageIndex;
                    if (this.flags[level]) {
                        imageIndex = level << 1;
                    }
                    else {
                        imageIndex = (level << 1) + 1;
                    }
                    if (this.levelImages[imageIndex] == null) {
                        this.levelImages[imageIndex] = GraphicsUtil.loadImage("/bigWorld/tent" + imageIndex + ".png");
                    }
                    g.drawImage(this.levelImages[imageIndex], this.tileOriginX + i * 52, 0, 0);
                    GraphicsUtil.drawRegionSafe(g, GameWorld.digitFont, 21 * (level + 1), 0, 21, 29, 0, this.tileOriginX + i * 52 + 25 - 10, Screen.height - 2 * Screen.font.getHeight() - 27 - 29, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(this.marker, 18 + (this.selectedTile - 1) * 52 + 24, Screen.height - 2 * Screen.font.getHeight() - 20, Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(10395294);
                g.setClip(0, 0, Screen.width, Screen.height);
                for (int j = 0; j < 5; ++j) {
                    g.drawLine(15 + j * 52, 0, 15 + j * 52, Screen.height);
                    g.drawLine(16 + j * 52, 0, 16 + j * 52, Screen.height);
                }
                if ((GameWorld.frameCounter & 0x1) == 0x0) {
                    if (this.arrowPhase == 0) {
                        this.arrowPhase = 1;
                    }
                    else {
                        this.arrowPhase = 0;
                    }
                }
                g.drawImage(this.selectorImage, Screen.width / 2, 19, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(GameWorld.arrowImage, this.arrowPhase, 24, 0);
                GraphicsUtil.drawRegionSafe(g, GameWorld.arrowImage, 0, 0, GameWorld.arrowImage.getWidth(), GameWorld.arrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, Screen.width - this.arrowPhase, 24, Graphics.TOP | Graphics.RIGHT);
                g.setColor(16777215);
                g.drawString(this.levelNames[(this.selectedTile + this.firstTile - 1 << 1) + 0], Screen.width / 2 - 12, 19 + (36 - Screen.font.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
                g.drawString(this.levelNames[(this.selectedTile + this.firstTile - 1 << 1) + 1], Screen.width / 2 + 12, 19 + (36 - Screen.font.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                if (this.talkActive) {
                    this.drawText(g);
                    break;
                }
                break;
            }
            case 12: {
                SmsPayment.drawWaiting(g);
                break;
            }
            case 10:
            case 11: {
                paintDialog(g);
                break;
            }
            case 13: {
                paintText(g);
                break;
            }
            case 17: {
                paintConfirm(g);
                break;
            }
            case 9: {
                this.paintList(g);
                break;
            }
            case 15: {
                paintChoices(g);
                break;
            }
            case 16: {
                this.paintScrollText(g);
                break;
            }
            case 2: {
                drawLoadBar(g);
                break;
            }
            case 5: {
                this.drawMenuPage(g);
                break;
            }
            case 4: {
                final int h = Screen.font.getHeight();
                g.setColor(0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                g.setColor(16777215);
                g.drawString("Great!", Screen.width >> 1, Screen.height / 2, Graphics.BASELINE | Graphics.HCENTER);
                g.drawString("You are Win!", Screen.width >> 1, Screen.height / 2 + h, Graphics.BASELINE | Graphics.HCENTER);
                g.drawString("返回", Screen.width, Screen.height, Graphics.BASELINE | Graphics.RIGHT);
                break;
            }
            default: {
                if (GameWorld.state != 6 && !this.cloudMode) {
                    this.drawWorld(g);
                    break;
                }
                this.drawIntroScene(g);
                if (  (GameWorld.state == 3))
                {
                    this.paintTalk(g);
                    break;
                }
                break;
            }
        }
    }

    
    private void paintScrollText(final Graphics graphics) {
        if (GameWorld.endingLines == null) {
            return;
        }
        GraphicsUtil.fillScreen(graphics, 0);
        graphics.setClip(Screen.margin, Screen.lineHeight, Screen.width - (Screen.margin << 1), Screen.height - (Screen.lineHeight << 1));
        graphics.setColor(16777215);
        for (short n = 0; n < GameWorld.endingLines.length; ++n) {
            graphics.drawString(GameWorld.endingLines[n], Screen.margin, Screen.height - Screen.lineHeight + n * Screen.lineHeight - this.scrollOffset, 0);
        }
        ++this.scrollOffset;
        if (this.scrollOffset > this.scrollLimit + (Screen.height - this.scrollLimit) / 2) {
            this.scrollOffset = (short)(this.scrollLimit + (Screen.height - this.scrollLimit) / 2);
        }
        GraphicsUtil.resetClip(graphics);
        graphics.drawString("跳过", Screen.width, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    
    public static void paintText(final Graphics graphics) {
        drawDialogBackground(graphics, GameWorld.buttonLabels[0], GameWorld.buttonLabels[1], false);
        graphics.drawImage(GameWorld.cachedImage, Screen.width >> 1, 21, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < GameWorld.visibleLineCount; ++i) {
            graphics.drawString(GameWorld.menuLines[GameWorld.lastSubmenu + i], 20, 75 + i * Screen.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    
    public static void paintChoices(final Graphics graphics) {
        drawDialogBackground(graphics, GameWorld.buttonLabels[0], GameWorld.buttonLabels[1], false);
        graphics.drawImage(GameWorld.cachedImage, Screen.width >> 1, 21, Graphics.TOP | Graphics.HCENTER);
        final int buttonSpacing = (Screen.height - 136 - 4 * GameWorld.buttonImage.getHeight()) / 5;
        final int centerX = Screen.width >> 1;
        graphics.setColor(16777215);
        int fullRows = (Screen.width - 36) / GameWorld.buttonImage.getWidth();
        int partialWidth = (Screen.width - 36) % GameWorld.buttonImage.getWidth();
        if (fullRows == 0) {
            fullRows = 1;
            partialWidth = 0;
        }
        byte b = 0;
        for (int i = 0; i < 3; ++i) {
            b = 0;
            while (b < fullRows) {
                graphics.drawImage(GameWorld.buttonImage, 18 + b * GameWorld.buttonImage.getWidth(), buttonSpacing + 105 + (buttonSpacing + GameWorld.buttonImage.getHeight()) * i, 0);
                ++b;
            }
            GraphicsUtil.drawRegionSafe(graphics, GameWorld.buttonImage, 0, 0, partialWidth, GameWorld.buttonImage.getHeight(), 0, 18 + fullRows * GameWorld.buttonImage.getWidth(), buttonSpacing + 105 + (buttonSpacing + GameWorld.buttonImage.getHeight()) * i, 0);
            graphics.drawString(GameWorld.menuLabels[i], centerX, buttonSpacing + 105 + (buttonSpacing + GameWorld.buttonImage.getHeight()) * i + (GameWorld.buttonImage.getHeight() - Screen.lineHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        GraphicsUtil.drawRegionSafe(graphics, GameWorld.menuArrowImage, 0, 0, GameWorld.menuArrowImage.getWidth(), GameWorld.menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270, (Screen.width - Screen.font.stringWidth("返回大地图游") >> 1) - 1 - GameWorld.menuArrowImage.getWidth(), (GameWorld.buttonImage.getHeight() - 8 >> 1) + 105 + buttonSpacing + (buttonSpacing + GameWorld.buttonImage.getHeight()) * GameWorld.lastSubmenu - GameWorld.menuArrowImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.drawRegionSafe(graphics, GameWorld.menuArrowImage, 0, 0, GameWorld.menuArrowImage.getWidth(), GameWorld.menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90, (Screen.width + Screen.font.stringWidth("返回大地图游") >> 1) + 2, (GameWorld.buttonImage.getHeight() - 8 >> 1) + 105 + buttonSpacing + (buttonSpacing + GameWorld.buttonImage.getHeight()) * GameWorld.lastSubmenu - GameWorld.menuArrowImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    
    private void paintList(final Graphics graphics) {
        drawDialogBackground(graphics, GameWorld.buttonLabels[0], GameWorld.buttonLabels[1], false);
        graphics.drawImage(null, Screen.width >> 1, 21, Graphics.TOP | Graphics.HCENTER);
        final int buttonSpacing = (Screen.height - 130 - 5 * GameWorld.buttonImage.getHeight()) / 6;
        final int centerX = Screen.width >> 1;
        graphics.setColor(16777215);
        int fullRows = (Screen.width - 36) / GameWorld.buttonImage.getWidth();
        int partialWidth = (Screen.width - 36) % GameWorld.buttonImage.getWidth();
        if (fullRows == 0) {
            fullRows = 1;
            partialWidth = 0;
        }
        int verticalOffset = 0;
        if (Screen.height > 320) {
            verticalOffset = 12;
        }
        byte b = 0;
        for (int i = 0; i < GameWorld.menuLabels.length; ++i) {
            b = 0;
            while (b < fullRows) {
                graphics.drawImage(GameWorld.buttonImage, 18 + b * GameWorld.buttonImage.getWidth(), 100 - buttonSpacing + (buttonSpacing + GameWorld.buttonImage.getHeight()) * i + verticalOffset, 0);
                ++b;
            }
            GraphicsUtil.drawRegionSafe(graphics, GameWorld.buttonImage, 0, 0, partialWidth, GameWorld.buttonImage.getHeight(), 0, 18 + fullRows * GameWorld.buttonImage.getWidth(), 100 - buttonSpacing + (buttonSpacing + GameWorld.buttonImage.getHeight()) * i + verticalOffset, 0);
            graphics.drawString(GameWorld.menuLabels[i], centerX, 107 - buttonSpacing + (buttonSpacing + GameWorld.buttonImage.getHeight()) * i + verticalOffset, Graphics.TOP | Graphics.HCENTER);
        }
        GraphicsUtil.resetClip(graphics);
        GraphicsUtil.drawRegionSafe(graphics, GameWorld.menuArrowImage, 0, 0, GameWorld.menuArrowImage.getWidth(), GameWorld.menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270, (Screen.width - Screen.font.stringWidth("返回大地图游") >> 1) - 1 - GameWorld.menuArrowImage.getWidth(), (GameWorld.buttonImage.getHeight() - 8 >> 1) + 100 - buttonSpacing + (buttonSpacing + GameWorld.buttonImage.getHeight()) * this.menuIndex - GameWorld.menuArrowImage.getHeight() / 2 + verticalOffset, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.drawRegionSafe(graphics, GameWorld.menuArrowImage, 0, 0, GameWorld.menuArrowImage.getWidth(), GameWorld.menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90, (Screen.width + Screen.font.stringWidth("返回大地图游") >> 1) + 2, (GameWorld.buttonImage.getHeight() - 8 >> 1) + 100 - buttonSpacing + (buttonSpacing + GameWorld.buttonImage.getHeight()) * this.menuIndex - GameWorld.menuArrowImage.getHeight() / 2 + verticalOffset, Graphics.TOP | Graphics.LEFT);
    }

    
    private static void paintConfirm(final Graphics graphics) {
        drawDialogBackground(graphics, "确定", "返回", false);
        graphics.setColor(0);
        for (int i = 0; i < GameWorld.smsVisibleLines; ++i) {
            graphics.drawString(GameWorld.smsLines[GameWorld.smsScroll + i], 20, 80 + i * Screen.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    
    public static void paintDialog(final Graphics g) {
        if (GameWorld.previousState == 17) {
            paintConfirm(g);
        }
        else if (GameWorld.previousState == 1) {
            GameWorld.instance.drawWorld(g);
        }
        drawFrame(g, (Screen.width - GameWorld.dialogWidth) / 2, (Screen.height - GameWorld.dialogHeight) / 2, GameWorld.dialogWidth, GameWorld.dialogHeight);
        final int centerX = Screen.width >> 1;
        final int top = (Screen.height - GameWorld.dialogHeight) / 2;
        g.setColor(16777215);
        for (int i = 0; i < GameWorld.dialogVisible; ++i) {
            if (GameWorld.state == 10) {
                g.drawString(GameWorld.dialogLines[GameWorld.dialogScroll + i], centerX, top + 7 + i * Screen.lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            else if (GameWorld.state == 11) {
                g.drawString(GameWorld.noticeLines[GameWorld.dialogScroll + i], centerX, top + 7 + i * Screen.lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    
    private void paintEffects(final Graphics graphics) {
        if (this.animRunning) {
            AniData.draw(graphics, this.animFile, this.animX - GameWorld.cameraX, this.animY - GameWorld.cameraY, 0, this.animStep, false);
        }
        if (this.spriteMoving) {
            // stacks the effect upwards in 64-pixel steps to the top of the view
            for (int i = (this.spriteY - GameWorld.cameraY >> 6) + 1; i >= 0; --i) {
                AniData.draw(graphics, this.movingSprite, this.spriteX - GameWorld.cameraX, this.spriteY - GameWorld.cameraY - (i << 6), 0, this.spriteFrame, false);
            }
            return;
        }
    }

    
    private void paintTalk(final Graphics graphics) {
        drawFrame(graphics, 0, Screen.height - this.lineScroll, Screen.width, this.lineScroll);
        if (this.lineScroll < this.headHeight) {
            return;
        }
        if (this.headIcon != null) {
            graphics.drawImage(this.headIcon, Screen.width, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
        }
        graphics.drawImage(GameWorld.nextImage, Screen.width - 28, Screen.height - 5 + Screen.tick / 3 % 2, Graphics.BOTTOM | Graphics.LEFT);
        if (this.headName != null) {
            graphics.setColor(16777215);
            graphics.drawString(this.headName, 10, Screen.height - this.lineScroll + 7, 0);
        }
        graphics.setColor(16295936);
        for (int i = 0; i < this.talkVisibleCount; ++i) {
            final int line = this.lineCursor + i;
            graphics.drawString(this.headLines[line], 10, Screen.height - this.lineScroll + 7 + Screen.font.getHeight() + Screen.font.getHeight() * i, 0);
        }
    }

    
    public static void updateCamera() {
        GameWorld.cameraX = GameWorld.hero.posX - (GameWorld.hero.isFacingLeft() ? (2 * Screen.width / 3) : (Screen.width / 3));
        GameWorld.cameraY = GameWorld.hero.posY - (Screen.height / 3 << 1);
        if (GameWorld.cameraX < 0) {
            GameWorld.cameraX = 0;
        }
        else if (GameWorld.cameraX > GameWorld.map.mapWidth - GameWorld.viewWidth) {
            GameWorld.cameraX = GameWorld.map.mapWidth - GameWorld.viewWidth;
        }
        if (GameWorld.cameraY < 0) {
            GameWorld.cameraY = 0;
            return;
        }
        if (GameWorld.cameraY > GameWorld.map.mapHeight - GameWorld.viewHeight) {
            GameWorld.cameraY = GameWorld.map.mapHeight - GameWorld.viewHeight;
        }
    }

    
    private void loadPhase(final int stage, final int mapNumber, final String monsterPath, final String sceneDir, final String phaseName) {
        if (stage == 6) {
            if (mapNumber == 8) {
                (GameWorld.battleTwo = new Fighter(this, true)).flags = new boolean[] { true, true, true, true };
                GameWorld.battleTwo.setInputBlocked(true);
                GameWorld.battleTwo.setPositionAndFacing(739, 365, 3);
                GameWorld.battleTwo.weaponLevel = 0;
                GameWorld.battleTwo.mainSkills = new Sprite[0];
                GameWorld.battleTwo.subSkills = new Sprite[0];
                int bossLevel;
                if (GameWorld.monsterLevel + 5 > 79) {
                    bossLevel = 79;
                }
                else {
                    bossLevel = GameWorld.monsterLevel + 5;
                }
                final int exp = Enemy.expTable[bossLevel] * 15 / 10 << 1;
                final int attack = Enemy.attackValueTable[bossLevel] * 15 / 10;
                final int hp = Enemy.hpTable[bossLevel] * 15 / 10 * 10 / 2;
                final int souls = levelTier(bossLevel) * 15 / 10 * 5;
                GameWorld.battleTwo.dropId = exp;
                GameWorld.battleTwo.baseAttack = attack;
                GameWorld.battleTwo.totalAttack = GameWorld.battleTwo.baseAttack;
                GameWorld.battleTwo.hp = hp;
                GameWorld.battleTwo.maxHp = hp;
                GameWorld.battleTwo.soulDropCount = souls;
                GraphicsUtil.debugLog("otherActor.npcDropSouls", new StringBuffer().append(GameWorld.battleTwo.soulDropCount).toString());
                this.initEquipment(GameWorld.battleTwo);
                this.setupWeapon(GameWorld.battleTwo);
                (GameWorld.battleThree = new Fighter(this, true)).visible = false;
                GameWorld.battleThree.soulDropped = true;
                GameWorld.battleThree.mode = 1;
                GameWorld.battleThree.flags = new boolean[] { true, true, true, true };
                GameWorld.battleThree.setInputBlocked(true);
                GameWorld.battleThree.setPositionAndFacing(689, 365, 3);
                GameWorld.battleThree.weaponLevel = 0;
                GameWorld.battleThree.mainSkills = new Sprite[0];
                GameWorld.battleThree.subSkills = new Sprite[0];
                GameWorld.battleThree.baseAttack = attack;
                GameWorld.battleThree.totalAttack = attack;
                this.initEquipment(GameWorld.battleThree);
                this.setupWeapon(GameWorld.battleThree);
            }
            this.loadSlides(sceneDir);
        }
        final String startTag = new StringBuffer("@").append(phaseName).append("Start").toString();
        final String endTag = new StringBuffer("@").append(phaseName).append("End").toString();
        final String text;
        if ((text = GraphicsUtil.readResource(monsterPath)) != null && !text.equals("")) {
            final int phaseStart;
            if ((phaseStart = text.indexOf("@phaseAllStart", 0)) == -1) {
                return;
            }
            final int phaseLineEnd = text.indexOf("\r\n", phaseStart);
            final String phases;
            if ((phases = text.substring(phaseLineEnd + 1, text.indexOf("@phaseAllEnd", phaseLineEnd))) != null && !phases.equals("")) {
                // the monster list of this phase lies between @<phase>Start and @<phase>End
                final int startIndex = phases.indexOf(startTag, 0);
                final int endIndex = phases.indexOf(endTag, 0);
                final String block = phases.substring(startIndex + startTag.length() + 1, endIndex);
                final int countIndex;
                if ((countIndex = block.indexOf("@count", 0)) == -1) {
                    return;
                }
                final int eqIndex = block.indexOf("=", countIndex);
                int lineEnd = block.indexOf("\r\n", eqIndex);
                final int count = Integer.parseInt(block.substring(eqIndex + 1, lineEnd));
                int level = 0;
                switch (stage) {
                    case 1: {
                        level = GameWorld.hero.level - Fighter.status + 5;
                        break;
                    }
                    case 2: {
                        level = GameWorld.hero.level - Fighter.status - 30;
                        break;
                    }
                    case 3: {
                        level = GameWorld.hero.level - Fighter.status - 20;
                        break;
                    }
                    case 4: {
                        level = GameWorld.hero.level - Fighter.status - 10;
                        break;
                    }
                    case 5: {
                        level = GameWorld.hero.level - Fighter.status;
                        break;
                    }
                    case 6: {
                        level = GameWorld.hero.level - Fighter.status + 5;
                        break;
                    }
                    case 7: {
                        level = GameWorld.hero.level - Fighter.status + 10;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final int mobLevel;
                GameWorld.monsterLevel = mobLevel = level <= 0 ? 1 : level > 79 ? 79 : level;
                this.monsters = new Enemy[count];
                for (int i = 0; i < this.monsters.length; ++i) {
                    final int idPos = block.indexOf("=", block.indexOf("@id", block.indexOf("@mon|", lineEnd)));
                    final int id = Integer.parseInt(block.substring(idPos + 1, block.indexOf("|", idPos)));
                    final int mxPos = block.indexOf("=", block.indexOf("@mx", idPos));
                    final int mx = Integer.parseInt(block.substring(mxPos + 1, block.indexOf("|", mxPos)));
                    final int myPos = block.indexOf("=", block.indexOf("@my", mxPos));
                    final int my = Integer.parseInt(block.substring(myPos + 1, block.indexOf("|", myPos)));
                    final int leftPos = block.indexOf("=", block.indexOf("@left", myPos));
                    final int left = Integer.parseInt(block.substring(leftPos + 1, block.indexOf("|", leftPos)));
                    final int rightPos = block.indexOf("=", block.indexOf("@right", leftPos));
                    lineEnd = block.indexOf("\r\n", rightPos);
                    final int right = Integer.parseInt(block.substring(rightPos + 1, lineEnd));
                    this.monsters[i] = new Enemy(this, (byte)(id % 10));
                    byte coefficient;
                    if (id < 10) {
                        coefficient = Enemy.coefficients[id];
                    }
                    else {
                        this.monsters[i].canAttack = true;
                        coefficient = Enemy.strongCoefficients[id % 10];
                    }
                    EffectFactory.getInstance().attachAnimation(this.monsters[i], id % 10, Enemy.labels[id % 10]);
                    this.monsters[i].spawn(mx, my, left, right, 0, 0);
                    final int exp = Enemy.expTable[mobLevel] * coefficient / 10 << 1;
                    final int attack = Enemy.attackValueTable[mobLevel] * coefficient / 10;
                    final int hp = Enemy.hpTable[mobLevel] * coefficient / 10;
                    int souls;
                    if (mobLevel < 20) {
                        souls = levelTier(mobLevel);
                    }
                    else {
                        souls = levelTier(mobLevel) * coefficient / 10;
                    }
                    this.monsters[i].hp = hp;
                    this.monsters[i].maxHp = hp;
                    this.monsters[i].attackPower = attack;
                    this.monsters[i].expValue = exp;
                    this.monsters[i].soulCount = souls;
                }
                System.gc();
                return;
            }
            return;
        }
    }


    // Reads the "@slideNStart ... @slideNEnd" block for the current sub stage and sets up one token per slide entry.
    private void loadSlides(String sceneDir) {
        String slideData;
        if ((slideData = GraphicsUtil.readResource(new StringBuffer(String.valueOf(sceneDir)).append("/slide.sl").toString())).equals("")
                || slideData == null) {
            return;
        }
        Image slideImage = GraphicsUtil.loadImageIfNull(null, "/map/6/slide.png");
        String startTag = new StringBuffer("@slide").append(subStage).append("Start").toString();
        String endTag = new StringBuffer("@slide").append(subStage).append("End").toString();
        int startIndex;
        if ((startIndex = slideData.indexOf(startTag, 0)) == -1) {
            return;
        }
        int endIndex = slideData.indexOf(endTag, 0);
        int countIndex;
        String block = slideData.substring(startIndex + startTag.length() + 1, endIndex);
        countIndex = block.indexOf("@count", 0);
        int eqIndex = block.indexOf("=", countIndex);
        int slideCount = Integer.parseInt(block.substring(eqIndex + 1, block.indexOf("\r\n", eqIndex)));
        for (int i = 0; i < slideCount; i++) {
            int xEq = block.indexOf("=", block.indexOf("@sx", block.indexOf("@slide|", eqIndex)));
            int sx = Integer.parseInt(block.substring(xEq + 1, block.indexOf("|", xEq)));
            int yEq = block.indexOf("=", block.indexOf("@sy", xEq));
            int sy = Integer.parseInt(block.substring(yEq + 1, block.indexOf("|", yEq)));
            int numEq = block.indexOf("=", block.indexOf("@sNum", yEq));
            int sNum = Integer.parseInt(block.substring(numEq + 1, block.indexOf("|", numEq)));
            int dirEq = block.indexOf("=", block.indexOf("@sDir", numEq));
            int sDir = Integer.parseInt(block.substring(dirEq + 1, block.indexOf("|", dirEq)));
            int numEq2 = block.indexOf("=", block.indexOf("@sNum", dirEq));
            int sNum2 = Integer.parseInt(block.substring(numEq2 + 1, block.indexOf("|", numEq2)));
            int dirEq2 = block.indexOf("=", block.indexOf("@sDir", numEq2));
            int sDir2 = Integer.parseInt(block.substring(dirEq2 + 1, block.indexOf("|", dirEq2)));
            int numEq3 = block.indexOf("=", block.indexOf("@sNum", dirEq2));
            int sNum3 = Integer.parseInt(block.substring(numEq3 + 1, block.indexOf("|", numEq3)));
            eqIndex = block.indexOf("=", block.indexOf("@sDir", numEq3));
            int sDir3 = Integer.parseInt(block.substring(eqIndex + 1, block.indexOf("\r\n", eqIndex)));
            obtainPlatform((byte) 0).configure(slideImage, sx, sy, sNum, sDir, sNum2,
                    sDir2, sNum3, sDir3);
        }
    }


    public final Sprite2 addDecoration(int kind) {
        Sprite2[] tmp = decorations;
        decorations = new Sprite2[tmp.length + 1];
        System.arraycopy(tmp, 0, decorations, 0, tmp.length);
        decorations[tmp.length] = new Sprite2((byte) kind);
        return decorations[tmp.length];
    }


    public final Spawner addSpawner(int x, int y) {
        Spawner[] tmp = this.spawners;
        this.spawners = new Spawner[tmp.length + 1];
        System.arraycopy(tmp, 0, this.spawners, 0, tmp.length);
        this.spawners[tmp.length] = new Spawner(x, y);
        return this.spawners[tmp.length];
    }


    public final TreasureBox addTreasure(int x, int y) {
        TreasureBox[] tmp = this.treasures;
        this.treasures = new TreasureBox[tmp.length + 1];
        System.arraycopy(tmp, 0, this.treasures, 0, tmp.length);
        this.treasures[tmp.length] = new TreasureBox(x, y);
        return this.treasures[tmp.length];
    }


    // Reuses an inactive effect of the given kind, otherwise grows the pool by one.
    public final Effect obtainEffect(byte kind) {
        for (int i = this.effects.length - 1; i >= 0; --i) {
            if (!this.effects[i].active && this.effects[i].kind == kind) {
                return this.effects[i];
            }
        }

        this.tempArray = this.effects;
        this.effects = new Effect[this.tempArray.length + 1];
        System.arraycopy(this.tempArray, 0, this.effects, 0, this.tempArray.length);
        this.effects[this.tempArray.length] = new Effect(kind);
        return this.effects[this.tempArray.length];
    }


    private void clearEffects() {
        if (this.effects != null && this.effects.length > 0) {
            for (int i = 0; i < this.effects.length; ++i) {
                AniData.clear(null);
            }

            this.effects = null;
            this.effects = new Effect[0];
            System.gc();
        }
    }


    private OscillatingSprite obtainPlatform(byte type) {
        for (int i = platforms.length - 1; i >= 0; --i) {
            if (!platforms[i].active && platforms[i].type == 0) {
                return platforms[i];
            }
        }

        tempArray = platforms;
        platforms = new OscillatingSprite[tempArray.length + 1];
        System.arraycopy(tempArray, 0, platforms, 0, tempArray.length);
        platforms[tempArray.length] = new OscillatingSprite((byte) 0);
        return platforms[tempArray.length];
    }


    private Ghost getOrAddGhost(int kind, int index, int x, int y) {
        if (activeSprites == null) {
            activeSprites = new Vector();
        }

        for (int i = 0; i < activeSprites.size(); i++) {
            Ghost ghost;
            if ((ghost = (Ghost) activeSprites.elementAt(i)).kind == kind) {
                return ghost;
            }
        }

        Ghost ghost = new Ghost(this, kind, index, x, y);
        activeSprites.addElement(ghost);
        return (Ghost) activeSprites.elementAt(activeSprites.size() - 1);
    }


    private Ghost findGhost(int kind) {
        if (activeSprites == null) {
            return null;
        }

        for (int i = 0; i < activeSprites.size(); i++) {
            Ghost ghost;
            if ((ghost = (Ghost) activeSprites.elementAt(i)).kind == kind) {
                return ghost;
            }
        }

        return null;
    }


    private boolean removeGhost(int kind) {
        if (activeSprites == null) {
            return true;
        }

        for (int i = 0; i < activeSprites.size(); i++) {
            Ghost ghost;
            if ((ghost = (Ghost) activeSprites.elementAt(i)).kind == kind) {
                activeSprites.removeElementAt(i);
                return true;
            }
        }

        return false;
    }


    private void setupText(String text) {
        talkActive = true;
        boxHeight = 24;
        boxTargetHeight = 10 + Screen.font.getHeight() << 1;
        textLines = GraphicsUtil.wrapText(text, Screen.font, Screen.width - 20);
        headHeight = Screen.font.getHeight() * 3 + 14;
        lineCursor = 0;
        if (textLines.length > 2) {
            talkVisibleCount = 2;
        } else {
            talkVisibleCount = textLines.length;
        }
    }


    private void drawText(Graphics graphics) {
        drawFrame(graphics, 0, Screen.height - boxHeight, Screen.width, boxHeight);
        if (boxHeight < boxTargetHeight) {
            boxHeight += 8;
            if (boxHeight > boxTargetHeight) {
                boxHeight = boxTargetHeight;
            }
        } else {
            if (Screen.isKeyPressed(2, false, false)) {
                if (lineCursor < textLines.length - talkVisibleCount) {
                    lineCursor++;
                } else {
                    lineCursor = textLines.length - talkVisibleCount;
                }
            } else if (Screen.isKeyPressed(1, false, false)) {
                lineCursor--;
                if (lineCursor < 0) {
                    lineCursor = 0;
                }
            }
            graphics.setColor(16295936);
            graphics.setColor(16295936);
            for (int i = 0; i < talkVisibleCount; i++) {
                int line = lineCursor + i;
                graphics.drawString(textLines[line], 10, Screen.height - boxTargetHeight + 10 + i * Screen.font.getHeight(), 0);
            }
        }
    }


    private static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            return;
        }
        GraphicsUtil.resetClip(graphics);
        int color = graphics.getColor();
        graphics.setColor(1184274);
        if (previousState == EVENT03) {
            GraphicsUtil.fillRectWithColor(graphics, 0, x, y, width, height);
        } else {
            GraphicsUtil.tileFill(graphics, bannerImage, x, y, width, height);
        }
        if (height < edgeImage.getHeight()) {
            return;
        }
        if (width < edgeImage.getWidth() << 1) {
            return;
        }
        int hCount = (width - (edgeImage.getWidth() << 1)) / fillImage.getWidth();
        int hRest = (width - (edgeImage.getWidth() << 1)) % fillImage.getWidth();
        int vCount = (height - (edgeImage.getHeight() << 1)) / fillImage.getWidth();
        int vRest = (height - (edgeImage.getHeight() << 1)) % fillImage.getWidth();
        int innerX = x + edgeImage.getWidth();
        int h;
        for (h = 0; h < hCount; h++) {
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), 0, innerX + h * fillImage.getWidth(), y, 0);
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, innerX + h * fillImage.getWidth(),
                    y + height - fillImage.getHeight(), 0);
        }
        if (hRest > 0) {
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, hRest, fillImage.getHeight(), 0, innerX + h * fillImage.getWidth(), y, 0);
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, hRest, fillImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, innerX + h * fillImage.getWidth(), y + height - fillImage.getHeight(), 0);
        }
        int innerY = y + edgeImage.getHeight();
        int v;
        for (v = 0; v < vCount; v++) {
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270, x, innerY + v * fillImage.getWidth(), 0);
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90, x + width - fillImage.getHeight(),
                    innerY + v * fillImage.getWidth(), 0);
        }
        if (vRest > 0) {
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, vRest, fillImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270, x, innerY + v * fillImage.getWidth(), 0);
            GraphicsUtil.drawRegionSafe(graphics, fillImage, 0, 0, vRest, fillImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90, x + width - fillImage.getHeight(), innerY + v * fillImage.getWidth(), 0);
        }
        GraphicsUtil.drawRegionSafe(graphics, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 0, x, y, 0);
        GraphicsUtil.drawRegionSafe(graphics, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x + width - edgeImage.getWidth(), y, 0);
        GraphicsUtil.drawRegionSafe(graphics, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, x, y + height - edgeImage.getHeight(), 0);
        GraphicsUtil.drawRegionSafe(graphics, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, x + width - edgeImage.getWidth(),
                y + height - edgeImage.getHeight(), 0);
        graphics.setColor(color);
    }


    public final Sprite obtainMainSkill(byte type, Fighter hero) {
        for (int i = hero.mainSkills.length - 1; i >= 0; i--) {
            if (!hero.mainSkills[i].alive && hero.mainSkills[i].type == type) {
                hero.mainSkills[i].alive = true;
                return hero.mainSkills[i];
            }
        }

        tempArray = hero.mainSkills;
        hero.mainSkills = new Sprite[tempArray.length + 1];
        System.arraycopy(tempArray, 0, hero.mainSkills, 0, tempArray.length);
        hero.mainSkills[tempArray.length] = new Sprite(type);
        return hero.mainSkills[tempArray.length];
    }


    public final Sprite obtainSubSkill(byte type, Fighter hero) {
        for (int i = hero.subSkills.length - 1; i >= 0; i--) {
            if (!hero.subSkills[i].alive && hero.subSkills[i].type == type) {
                hero.subSkills[i].alive = true;
                return hero.subSkills[i];
            }
        }

        tempArray = hero.subSkills;
        hero.subSkills = new Sprite[tempArray.length + 1];
        System.arraycopy(tempArray, 0, hero.subSkills, 0, tempArray.length);
        hero.subSkills[tempArray.length] = new Sprite(type);
        System.out.println(new StringBuffer("right_Big_Skills.length ======== ").append(hero.subSkills.length).toString());
        return hero.subSkills[tempArray.length];
    }


    public final void release() {
        this.map = null;
        this.hero = null;
        this.attackPos = null;
        this.bodyPos = null;
        this.targetBox = null;
        this.tempArray = null;
        this.instance = null;
        System.gc();
    }


    private static void drawLoadBar(Graphics graphics) {
        GraphicsUtil.resetClip(graphics);
        GraphicsUtil.fillScreen(graphics, 0);
        graphics.setColor(16777215);
        graphics.drawRect(10, Screen.height - 20, Screen.width - 20, 8);
        graphics.fillRect(12, Screen.height - 18, Screen.width - 23, 5);
        graphics.setColor(16711680);
        graphics.fillRect(12, Screen.height - 18, (Screen.width - 23) * loadProgress / loadLength, 5);
        graphics.setColor(16777215);
        if (loadText != null) {
            int y = Screen.height / 2 - loadText.length * Screen.lineHeight / 2;
            for (int i = 0; i < loadText.length; i++) {
                graphics.drawString(loadText[i], (Screen.width - Screen.font.stringWidth(loadText[i])) / 2, y, 0);
                y += Screen.lineHeight;
            }
        }
    }


    public static void advanceLoad(int amount, boolean isLast) {
        if (state != LOADING) {
            loadLength = 100;
            loadProgress = 0;
            state = LOADING;
            if (labels != null) {
                loadText = GraphicsUtil.wrapText(labels[GraphicsUtil.randomBelow(labels.length)], Screen.font, Screen.width - 10);
            }
            Screen.repaintNow();
        }
        loadProgress += amount;
        GraphicsUtil.debugLog("loadBarIndex", new StringBuffer("loadBarIndex").append(loadProgress).toString());
        GraphicsUtil.debugLog("isLast", new StringBuffer("isLast").append(isLast).toString());
        GraphicsUtil.debugLog("loadBarLength", new StringBuffer("loadBarLength").append(loadLength).toString());
        if (isLast) {
            while (loadProgress < loadLength) {
                if (++loadProgress > loadLength) {
                    loadProgress = loadLength;
                }
                Screen.repaintNow();
            }
        } else {
            if (loadProgress > loadLength) {
                loadProgress = loadLength;
            }
            Screen.repaintNow();
        }
    }


    // ==================== Update ====================

    private void updateGame() {
        if (levelEnding) {
            // Wait and then show end screen
            if (System.currentTimeMillis() - lastTime >= 2500L) {
                // Cleanup scene
                if (stage == 6 && subStage == 8) {
                    battleTwo.visible = false;
                    battleThree.visible = false;
                } else {
                    defeatedBoss.active = false;
                    defeatedBoss.visible = false;
                    defeatedBoss.attacking = false;
                    if (defeatedBoss.leftHand != null) {
                        defeatedBoss.leftHand.active = false;
                    }
                    if (defeatedBoss.rightHand != null) {
                        defeatedBoss.rightHand.active = false;
                    }
                    activeSprites.removeElement(defeatedBoss);
                }
                levelEnding = false;
                Screen.frameMs = 80;
                resultShown = true;
                resultPending = true;

                long elapsed = (System.currentTimeMillis() - levelStartTime) / 1000L;
                countdownValues[0] = (short)(elapsed / 3600L);
                countdownValues[1] = (short)((elapsed % 3600L) / 60L);
                countdownValues[2] = (short)((elapsed % 3600L) % 60L);

                int totalSouls = hero.soulCount;
                GraphicsUtil.debugLog("totalSouls", new StringBuffer().append(totalSouls).toString());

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
                soulDigits = new byte[tmp.size()];
                for (int i = tmp.size() - 1; i >= 0; i--) {
                    soulDigits[tmp.size() - 1 - i] = ((Byte)tmp.elementAt(i)).byteValue();
                }

                soulDigitsRolling = new boolean[tmp.size()];
                for (byte i = 0; i < soulDigitsRolling.length; i++) {
                    soulDigitsRolling[i] = true;
                }
                tmp.removeAllElements();

                // Extract death count digits
                int deathVal = hero.totalDamage;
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
                deathDigitsRolling = new boolean[tmp.size()];
                tmp.removeAllElements();
                for (byte i = 0; i < deathDigitsRolling.length; i++) {
                    deathDigitsRolling[i] = true;
                }

                // Calculate grade
                int levelPoints = hero.soulCount;
                int timePenalty = (int)((System.currentTimeMillis() - levelStartTime) / 1000L);
                int expPenalty = hero.totalDamage;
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
                hero.soulScore += bonusPoints[grade];
                hero.bonusCount += bonusAwarded;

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
            if (hero.canRevive()) {
                if (!Screen.isKeyPressed(32, false, false) && Screen.isKeyPressed(64, false, false)) {
                    stateStack.removeAllElements();
                    hero.respawn();
                    SaveManager.getInstance().saveGame(hero);
                    returnToMap();
                }
                return;
            }
            if (resultShown) {
                // In result screen
                if (Screen.isKeyPressed(16, true, false)) {
                    resultShown = false;
                    resultPending = false;
                    if (Ghost.afterBossScript == null) {
                        SaveManager.getInstance().saveGame(hero);
                        bossActive = false;
                        returnToMap();
                        return;
                    }
                    // Play end event
                    if (Ghost.afterBossScript != null) {
                        eventType = 4;
                        eventQueue = Ghost.afterBossScript;
                        bossNumber = ((Integer)Ghost.afterBossScript.elementAt(0)).intValue();
                        eventIndex = 1;
                        currentEvents = nextEventGroup();
                        if (currentEvents != null) {
                            processEvents(currentEvents);
                        }
                    }
                }
                return;
            }
        }

        // Update effects
        for (int i = effects.length - 1; i >= 0; i--) {
            effects[i].update();
        }

        // Pause after attack
        if (freezeTicks > 0) {
            freezeTicks--;
            return;
        }

        updateDecorations();
        updateBattle();
        checkHits();
        updateSkills();
        hero.update();

        // Full-screen animation
        if (animating) {
            if (animFrame < AniData.getFrameCount(Effect.specialFrames, 0) - 1) {
                animFrame++;
            } else {
                animFrame = 0;
                animating = false;
                Screen.inputLocked = false;
                release(entity);
                advanceEvents();
            }
        }

        if (!waiting) {
            if (state == 7) {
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
                if (cameraTargetX > map.mapWidth - viewWidth) {
                    cameraTargetX = map.mapWidth - viewWidth;
                }
                if (cameraTargetY > map.mapHeight - viewHeight) {
                    cameraTargetY = map.mapHeight - viewHeight;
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
                        step = Fighter.moveSpeed;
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
                } else if (cameraX + viewWidth > map.mapWidth) {
                    cameraX = map.mapWidth - viewWidth;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                } else if (cameraY + viewHeight > map.mapHeight) {
                    cameraY = map.mapHeight - viewHeight;
                }
                if ((cameraX == cameraTargetX || cameraX == 0 || cameraX == map.mapWidth - viewWidth)
                        && (cameraY == cameraTargetY || cameraY == 0 || cameraY == map.mapHeight - viewHeight)) {
                    Screen.inputLocked = false;
                    release(entity);
                    advanceEvents();
                }
            } else if (state == 1 || state == 8) {
                // Follow the hero
                cameraTargetX = hero.posX - (hero.isFacingLeft() ? 2 * Screen.width / 3 : Screen.width / 3);
                cameraTargetY = hero.posY - (Screen.height / 3 << 1);
                if (cameraLocked && hero.posX >= lockedCameraX && cameraTargetX < lockedCameraX) {
                    cameraTargetX = lockedCameraX;
                }
                if (cameraTargetX < 0) {
                    cameraTargetX = 0;
                }
                if (cameraTargetY < 0) {
                    cameraTargetY = 0;
                }
                if (cameraTargetX > map.mapWidth - viewWidth) {
                    cameraTargetX = map.mapWidth - viewWidth;
                }
                if (cameraTargetY > map.mapHeight - viewHeight) {
                    cameraTargetY = map.mapHeight - viewHeight;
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
                        step = Fighter.moveSpeed;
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
                } else if (cameraX + viewWidth > map.mapWidth) {
                    cameraX = map.mapWidth - viewWidth;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                } else if (cameraY + viewHeight > map.mapHeight) {
                    cameraY = map.mapHeight - viewHeight;
                }
                if (Spawner.pendingBonus && cameraX == cameraTargetX && cameraY == cameraTargetY) {
                    Spawner.pendingBonus = false;
                    Screen.inputLocked = false;
                }
                if (state == 8
                        && (cameraX <= 0 || cameraX == map.mapWidth - viewWidth || cameraX == cameraTargetX)
                        && (cameraY <= 0 || cameraY == map.mapHeight - viewHeight || cameraY == cameraTargetY)) {
                    Screen.inputLocked = false;
                    release(entity);
                    advanceEvents();
                }
            }
        }

        map.updateCamera();

        updateFloats();
        updateGhosts();
        updateFloatingNumbers();
        checkStartEvent();
        handleBattleInput();

        // Scene sprite animation
        if (animRunning) {
            if (animStep < AniData.getFrameCount(animFile, 0) - 1) {
                animStep++;
            } else {
                animStep = 0;
                AniData.clear(animFile);
                animFile = null;
                animRunning = false;
                release(entity);
                advanceEvents();
            }
        }

        // Sprite moving towards its target
        if (spriteMoving) {
            if (spriteFrame < AniData.getFrameCount(movingSprite, 0) - 1) {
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
                AniData.clear(movingSprite);
                movingSprite = null;
                release(entity);
                advanceEvents();
            }
        }

        // Companion updates
        if (battleTwo != null) {
            battleTwo.update();
            if (bossActive) {
                updateActorAi(battleTwo);
            }
        }
        if (battleThree != null) {
            battleThree.update();
            if (bossActive && battleThree.visible) {
                updateActorAi(battleThree);
            }
        }

        updateSprites();

        // Screen transition effect
        ScreenTransition.update();
    }


    private void updateDecorations() {
        for (int i = decorations.length - 1; i >= 0; i--) {
            decorations[i].advanceFrame();
        }
    }


    private void updateFloats() {
        for (int i = 0; i < floatActors.length; i++) {
            if (floatActors[i] != null) {
                floatActors[i].update();
            }
        }
    }


    /**
     * Horizontal distance between two actors; 0 when they overlap.
     */
    private static int horizontalGap(Fighter first, Fighter second) {
        int firstLeft = first.getBoxSpan()[0];
        int firstRight = first.getBoxSpan()[1];
        int secondLeft = second.getBoxSpan()[0];
        int secondRight = second.getBoxSpan()[1];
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
        int firstLeft = first.getBoxSpan()[0];
        int firstRight = first.getBoxSpan()[1];
        int secondLeft = second.getBoxSpan()[0];
        int secondRight = second.getBoxSpan()[1];
        int side;
        if (secondLeft > firstRight) {
            side = 0;
        } else if (secondRight < firstLeft) {
            side = 1;
        } else {
            int firstCenter = first.getBodyRect().x + first.getBodyRect().width / 2;
            int secondCenter = second.getBodyRect().x + second.getBodyRect().width / 2;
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
                if (actor.weaponType == 1) {
                    behavior = actor.action - 5;
                } else if (actor.weaponType == 2) {
                    behavior = actor.action - 10;
                } else if (actor.weaponType == 3) {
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
        while (index < actor.mainSkills.length) {
            if (!actor.mainSkills[index].alive || !hero.isIdle()
                    || !GraphicsUtil.rectsOverlap(actor.mainSkills[index].getBounds(), hero.getBodyRect())) {
                index++;
                continue;
            }
            GraphicsUtil.horizontalGap(actor.getBodyRect(), actor.mainSkills[index].getBounds());
            int damage = actor.totalAttack + GraphicsUtil.randomMod(20);
            hero.flinch(0);
            hero.takeDamage(damage);
            break;
        }
        switch (behavior) {
            case 0:
                if (actor.mode == 0) {
                    if (attackCooldown > 0) {
                        attackCooldown--;
                        if (attackCooldown == 5) {
                            actor.castFrontSkill();
                        }
                        return;
                    }
                    if (actor.attackCount <= 4) {
                        if (horizontalGap(hero, actor) >= 40) {
                            switch (sideOf(hero, actor)) {
                                case 0:
                                    actor.walkLeft();
                                    break;
                                case 1:
                                    actor.walkRight();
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
                                if (actor.attackCount < 4) {
                                    actor.attackCount++;
                                    actor.startAttackSeries(4, false);
                                } else if (actor.attackCount == 4) {
                                    actor.lastTime = System.currentTimeMillis();
                                    actor.action = 29;
                                    actor.frame = 0;
                                    // Below half health the second companion joins
                                    if (actor.hp <= actor.maxHp / 2) {
                                        battleThree.visible = true;
                                        battleThree.lastTime = 0L;
                                        battleThree.attackCount = 0;
                                        battleThree.setPositionAndFacing(battleTwo.isFacingLeft()
                                                ? battleTwo.posX + hero.getBodyRect().width
                                                : battleTwo.posX - hero.getBodyRect().width,
                                                275, hero.isFacingLeft() ? 3 : 4);
                                        battleThree.setActionFrame(0, battleThree.action);
                                    }
                                    actor.attackCount++;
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
                                actor.walkLeft();
                                break;
                            case 1:
                                actor.walkRight();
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
                            actor.startAttackSeries(4, true);
                            if (!actor.soulDropped) {
                                actor.attackCount++;
                                if (actor.attackCount >= 4) {
                                    actor.mode = 0;
                                    actor.attackCount = 0;
                                }
                            } else {
                                actor.attackCount++;
                                if (actor.attackCount >= 5) {
                                    actor.visible = false;
                                    actor.attackCount = 0;
                                }
                            }
                        }
                    }
                    chaseHeroVertically(actor);
                }
                break;
            case 1:
                {
                    if (actor.soulDropped) {
                        actor.moveHorizontal(Fighter.moveSpeed - 2);
                    } else {
                        actor.moveHorizontal(Fighter.moveSpeed);
                    }
                    if (actor.frame < AniData.getFrameCount(Fighter.zhongkuiAnim, actor.action) - 1) {
                        actor.frame++;
                    } else {
                        actor.frame = 0;
                    }
                    if (horizontalGap(hero, actor) >= 40) {
                        switch (sideOf(hero, actor)) {
                            case 0:
                                if (!actor.isFacingLeft()) {
                                    actor.walkLeft();
                                }
                                break;
                            case 1:
                                if (actor.isFacingLeft()) {
                                    actor.walkRight();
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
                    if (hero.isIdle() && GraphicsUtil.rectsOverlap(actor.getWeaponRect(), hero.getBodyRect())
                            && (direction = GraphicsUtil.overlapDepth(hero.getBodyRect(), actor.getWeaponRect())) != 0) {
                        hero.flinch(direction);
                        hero.takeDamage(actor.totalAttack);
                        actor.registerHit(false, hero.getBodyRect().getCenterX(), hero.getBodyRect().getCenterY());
                    }
                    break;
                }
            case 29:
                // Resting after the attack series
                if (actor.attackCount > 4 && (System.currentTimeMillis() - actor.lastTime) / 1000L > 8L) {
                    actor.mode = 0;
                    if (actor.mode == 0) {
                        actor.action = 0;
                        actor.frame = 0;
                        nextWeapon(actor);
                        attackCooldown = 10;
                    }
                    actor.lastTime = 0L;
                    actor.attackCount = 0;
                }
                break;
            default:
                break;
        }
        if (!actor.soulDropped) {
            // The hero's attacks hitting the actor
            byte attackIndex = 0;
            while (attackIndex < hero.mainSkills.length) {
                if (!hero.mainSkills[attackIndex].alive
                        || !GraphicsUtil.rectsOverlap(hero.mainSkills[attackIndex].getBounds(), actor.getBodyRect())) {
                    attackIndex++;
                    continue;
                }
                if (hero.mainSkills[attackIndex].action == 2) {
                    hero.mainSkills[attackIndex].setSequence(2);
                }
                GraphicsUtil.horizontalGap(hero.getBodyRect(), hero.mainSkills[attackIndex].getBounds());
                actor.hitWithEffect(0, hero.getSkillDamage(hero.weaponType, true) + GraphicsUtil.randomMod(5), false);
                break;
            }
            byte skillIndex = 0;
            while (skillIndex < hero.subSkills.length) {
                if (!hero.subSkills[skillIndex].alive
                        || !GraphicsUtil.rectsOverlap(hero.subSkills[skillIndex].getBounds(), actor.getBodyRect())) {
                    skillIndex++;
                    continue;
                }
                if (hero.subSkills[skillIndex].action == 2) {
                    hero.subSkills[skillIndex].setSequence(2);
                }
                actor.hitWithEffect(0, hero.getSkillDamage(hero.weaponType, false) + GraphicsUtil.randomMod(5), false);
                break;
            }
            if (!hero.isAttackAnim()) {
                return;
            }
            int direction;
            if (GraphicsUtil.rectsOverlap(actor.getBodyRect(), hero.getWeaponRect())
                    && (direction = GraphicsUtil.overlapDepth(actor.getBodyRect(), hero.getWeaponRect())) != 0) {
                int damage = hero.totalAttack + GraphicsUtil.randomMod(10);
                if (GraphicsUtil.randomBelow(100) < hero.criticalRate) {
                    int critDamage = damage * hero.criticalTimes / 10;
                    startCriticalHit();
                    actor.hitWithEffect(direction, critDamage, criticalHit);
                } else {
                    actor.hitWithEffect(direction, damage, false);
                }
                hero.registerHit(true, actor.getBodyRect().getCenterX(), actor.getBodyRect().getCenterY());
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
                        actor.startJump(Fighter.bigKnockback - 5);
                        return;
                    }
                    actor.setAction(2);
                    actor.droppingThrough = true;
                    actor.dropTicks = 5;
                    return;
                }
                if ((hero.posY == 374 || hero.posY > 366 && hero.posY < 388) && hero.posY > actor.posY) {
                    actor.setAction(2);
                    actor.droppingThrough = true;
                    actor.dropTicks = 5;
                }
            } else if (hero.posY < actor.posY) {
                actor.startJump(Fighter.bigKnockback - 5);
                return;
            }
        }
    }


    private void updateGhosts() {
        if (activeSprites == null) {
            return;
        }
        bodyPos = hero.getBodyRect();
        int critRoll = GraphicsUtil.randomBelow(100);
        for (int i = 0; i < activeSprites.size(); i++) {
            Ghost ghost = (Ghost) activeSprites.elementAt(i);
            if (ghost.visible && !ghost.dying) {
                ghost.updateAi();
                if (hero.isIdle()) {
                    // contact damage from the monster's body
                    if (ghost.shadowBox == null) {
                        ghost.shadowBox = new Bounds(0, 0, 0, 0);
                    }
                    if (ghost.animation == null) {
                        GraphicsUtil.debugLog("monsterAni", "monsterAni 空了 ");
                    }
                    ghost.shadowBox = AniData.getFrameRect(ghost.animation, ghost.state, ghost.frame, ghost.facingLeft);
                    ghost.shadowBox.setPosition(ghost.posX + ghost.shadowBox.x, ghost.posY + ghost.shadowBox.y);
                    targetBox = ghost.shadowBox;
                    int overlap = GraphicsUtil.overlapDepth(bodyPos, targetBox);
                    if (overlap != 0) {
                        if (ghost.kind != 1 && ghost.kind != 2) {
                            hero.flinch(overlap);
                            hero.takeDamage(ghost.attackPower);
                        } else {
                            int bodyOverlap = GraphicsUtil.overlapDepth(bodyPos, ghost.getBounds());
                            if (ghost.state == 3 || ghost.state == 4) {
                                if (bodyOverlap > 0) {
                                    hero.faceLeft();
                                } else if (bodyOverlap < 0) {
                                    hero.faceRight();
                                }
                                hero.enterStunned(15, 5, 0);
                                hero.takeDamage(ghost.attackPower);
                            } else {
                                hero.flinch(bodyOverlap);
                                hero.takeDamage(ghost.attackPower);
                            }
                        }
                    }
                }
                targetBox = ghost.getBodyBox();
                if ((stage == 1 && subStage == 3) || ghost.attacking) {
                    for (byte j = 0; j < hero.mainSkills.length; j++) {
                        if (hero.mainSkills[j].alive) {
                            boolean hitLeftHand = false;
                            boolean hitRightHand = false;
                            if (GraphicsUtil.rectsOverlap(hero.mainSkills[j].getBounds(), targetBox) || GraphicsUtil.rectsOverlap(hero.mainSkills[j].getBounds(), ghost.leftHand == null ? null : ghost.leftHand.getBounds()) || GraphicsUtil.rectsOverlap(hero.mainSkills[j].getBounds(), ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                if (hero.mainSkills[j].action == 2) {
                                    hero.mainSkills[j].setSequence(2);
                                }
                                if (GraphicsUtil.rectsOverlap(hero.mainSkills[j].getBounds(), ghost.leftHand == null ? null : ghost.leftHand.getBounds())) {
                                    hitLeftHand = true;
                                } else if (GraphicsUtil.rectsOverlap(hero.mainSkills[j].getBounds(), ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                    hitRightHand = true;
                                }
                                GraphicsUtil.debugLog("left  isLeftHand", new StringBuffer().append(hitLeftHand).toString());
                                GraphicsUtil.debugLog("left  isRightHand", new StringBuffer().append(hitRightHand).toString());
                                if (hitLeftHand) {
                                    hero.spawnRandomEffect(ghost.leftHand.getBounds().getCenterX(), ghost.leftHand.getBounds().getCenterY());
                                } else if (hitRightHand) {
                                    hero.spawnRandomEffect(ghost.rightHand.getBounds().getCenterX(), ghost.rightHand.getBounds().getCenterY());
                                } else {
                                    hero.spawnRandomEffect(ghost.getBounds().getCenterX(), ghost.getBounds().getCenterY());
                                }
                                if (!hero.attacking) {
                                    applyPattern(hero, hero.mainSkills[j]);
                                    ghost.takeDamage(hero, hero.getSkillDamage(hero.weaponType, true) + GraphicsUtil.randomMod(5), false, hitLeftHand, hitRightHand);
                                    if (ghost.dying) {
                                        defeatedBoss = ghost;
                                        startTimer(stage);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    for (byte j = 0; j < hero.subSkills.length; j++) {
                        if (hero.subSkills[j].alive) {
                            boolean hitLeftHand = false;
                            boolean hitRightHand = false;
                            if (GraphicsUtil.rectsOverlap(hero.subSkills[j].getBounds(), targetBox) || GraphicsUtil.rectsOverlap(hero.subSkills[j].getBounds(), ghost.leftHand == null ? null : ghost.leftHand.getBounds()) || GraphicsUtil.rectsOverlap(hero.subSkills[j].getBounds(), ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                if (hero.subSkills[j].action == 2) {
                                    hero.subSkills[j].setSequence(2);
                                }
                                if (GraphicsUtil.rectsOverlap(hero.subSkills[j].getBounds(), ghost.leftHand == null ? null : ghost.leftHand.getBounds())) {
                                    hitLeftHand = true;
                                } else if (GraphicsUtil.rectsOverlap(hero.subSkills[j].getBounds(), ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                    hitRightHand = true;
                                }
                                GraphicsUtil.debugLog("right  isLeftHand", new StringBuffer().append(hitLeftHand).toString());
                                GraphicsUtil.debugLog("right  isRightHand", new StringBuffer().append(hitRightHand).toString());
                                if (hitLeftHand) {
                                    hero.spawnRandomEffect(ghost.leftHand.getBounds().getCenterX(), ghost.leftHand.getBounds().getCenterY());
                                } else if (hitRightHand) {
                                    hero.spawnRandomEffect(ghost.rightHand.getBounds().getCenterX(), ghost.rightHand.getBounds().getCenterY());
                                } else {
                                    hero.spawnRandomEffect(ghost.getBounds().getCenterX(), ghost.getBounds().getCenterY());
                                }
                                if (!hero.attacking) {
                                    ghost.takeDamage(hero, hero.getSkillDamage(hero.weaponType, false) + GraphicsUtil.randomMod(5), false, hitLeftHand, hitRightHand);
                                    if (ghost.dying) {
                                        defeatedBoss = ghost;
                                        startTimer(stage);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    if (hero.isAttackAnim()) {
                        if (GraphicsUtil.rectsOverlap(attackPos, targetBox) || GraphicsUtil.rectsOverlap(attackPos, ghost.leftHand == null ? null : ghost.leftHand.getBounds()) || GraphicsUtil.rectsOverlap(attackPos, ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                            boolean hitLeftHand = false;
                            boolean hitRightHand = false;
                            if (GraphicsUtil.rectsOverlap(attackPos, targetBox)) {
                                hero.registerHit(true, targetBox.getCenterX(), targetBox.getCenterY());
                            } else if (GraphicsUtil.rectsOverlap(attackPos, ghost.leftHand == null ? null : ghost.leftHand.getBounds())) {
                                hero.registerHit(true, ghost.leftHand.getBounds().getCenterX(), ghost.leftHand.getBounds().getCenterY());
                                hitLeftHand = true;
                            } else if (GraphicsUtil.rectsOverlap(attackPos, ghost.rightHand == null ? null : ghost.rightHand.getBounds())) {
                                hero.registerHit(true, ghost.rightHand.getBounds().getCenterX(), ghost.rightHand.getBounds().getCenterY());
                                hitRightHand = true;
                            }
                            if (!hero.attacking) {
                                int damage = hero.totalAttack + GraphicsUtil.randomMod(10);
                                if (critRoll < hero.criticalRate) {
                                    damage = (hero.criticalTimes * damage) / 10;
                                    startCriticalHit();
                                    ghost.takeDamage(hero, damage, criticalHit, hitLeftHand, hitRightHand);
                                } else {
                                    ghost.takeDamage(hero, damage, false, hitLeftHand, hitRightHand);
                                }
                                if (ghost.dying) {
                                    GraphicsUtil.debugLog("boss.isStop", new StringBuffer().append(ghost.dying).toString());
                                    defeatedBoss = ghost;
                                    startTimer(stage);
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
            int next = 0;
            for (int i = 0; i < fighter.mainSkills.length; i++) {
                if (fighter.mainSkills[i].alive) {
                    fighter.mainSkills[i].angle = angleTable[next];
                    next++;
                }
            }
            return;
        }
    }


    public final void startTimer(int stage) {
        Ghost ghost;
        if ((ghost = findGhost(90)) != null) {
            ghost.dying = true;
        }
        levelEnding = true;
        Screen.inputLocked = true;
        Screen.frameMs = 400;
        lastTime = System.currentTimeMillis();
    }


    private void checkHits() {
        if (hitAreas == null) {
            return;
        }
        for (int i = 0; i < hitAreas.size(); i++) {
            Bounds hitBox = (Bounds) hitAreas.elementAt(i);
            int overlap = GraphicsUtil.overlapDepth(bodyPos, hitBox);
            if (overlap != 0 && hero.isIdle() && !isGroupFull(hero, 4) && hitBox.damageType == 0) {
                hero.flinch(overlap);
                hero.receiveDamage(hero.maxLife / 10);
            }
        }
    }


    private void updateBattle() {
        bodyPos = hero.getBodyRect();
        attackPos = hero.getWeaponRect();
        footPos = hero.getFootRect();
        boolean heroOnPlatform = false;
        boolean twoOnPlatform = false;
        boolean threeOnPlatform = false;
        for (int i = platforms.length - 1; i >= 0; i--) {
            if (platforms[i].active) {
                platforms[i].update();
                if (platforms[i].type == 0) {
                    if (GraphicsUtil.rectsOverlap(footPos, platforms[i].getBounds())) {
                        hero.setMotion(platforms[i]);
                        heroOnPlatform = true;
                    }
                    if (battleTwo != null && GraphicsUtil.rectsOverlap(battleTwo.getFootRect(), platforms[i].getBounds())) {
                        battleTwo.setMotion(platforms[i]);
                        twoOnPlatform = true;
                    }
                    if (battleThree != null && GraphicsUtil.rectsOverlap(battleThree.getFootRect(), platforms[i].getBounds())) {
                        battleThree.setMotion(platforms[i]);
                        threeOnPlatform = true;
                    }
                }
            }
        }
        hero.setUseMotion(heroOnPlatform);
        if (battleTwo != null) {
            battleTwo.setUseMotion(twoOnPlatform);
        }
        if (battleThree != null) {
            battleThree.setUseMotion(threeOnPlatform);
        }
        int critRoll = GraphicsUtil.randomBelow(100);
        if (Enemy.paused) {
            return;
        }
        for (int i = monsters.length - 1; i >= 0; i--) {
            if (monsters[i].active) {
                monsters[i].update();
                if (hero.isIdle()) {
                    if (monsters[i].bashTimer == 0) {

                        targetBox = monsters[i].getFrameBounds();
                        int overlap = GraphicsUtil.overlapDepth(bodyPos, targetBox);
                        if (overlap != 0) {
                            int gap = GraphicsUtil.horizontalGap(bodyPos, targetBox);
                            int damage = monsters[i].attackPower - hero.totalDefense;
                            if (damage < 0) {
                                damage = 1;
                            }
                            if (damage > 0) {
                                hero.receiveDamage(damage);
                                hero.flinch(gap);
                            }
                            monsters[i].stun();
                        }
                    }
                }
                if (monsters[i].isReady()) {
                    targetBox = monsters[i].getBounds();
                    for (byte j = 0; j < hero.mainSkills.length; j++) {
                        if (hero.mainSkills[j].alive && GraphicsUtil.rectsOverlap(hero.mainSkills[j].getBounds(), targetBox)) {
                            hero.spawnRandomEffect(targetBox.getCenterX(), targetBox.getCenterY());
                            if (!hero.attacking) {
                                applyPattern(hero, hero.mainSkills[j]);
                                monsters[i].takeDamage(hero, hero.getSkillDamage(hero.weaponType, true) + GraphicsUtil.randomMod(5), false);
                            }
                            break;
                        }
                    }
                    for (byte j = 0; j < hero.subSkills.length; j++) {
                        if (hero.subSkills[j].alive && GraphicsUtil.rectsOverlap(hero.subSkills[j].getBounds(), targetBox)) {
                            hero.spawnRandomEffect(targetBox.getCenterX(), targetBox.getCenterY());
                            if (!hero.attacking) {
                                monsters[i].takeDamage(hero, hero.getSkillDamage(hero.weaponType, false) + GraphicsUtil.randomMod(5), false);
                            }
                            break;
                        }
                    }
                    if (hero.isAttackAnim() && monsters[i].isReady() && GraphicsUtil.rectsOverlap(attackPos, targetBox)) {
                        GraphicsUtil.debugLog("actor.action", new StringBuffer().append(hero.action).toString());
                        GraphicsUtil.debugLog("actor.frame", new StringBuffer().append(hero.frame).toString());
                        if (!hero.attacking) {
                            int damage = hero.totalAttack + GraphicsUtil.randomMod(10);
                            if (critRoll < hero.criticalRate) {
                                startCriticalHit();
                                monsters[i].takeDamage(hero, (hero.criticalTimes * damage) / 10, criticalHit);
                            } else {
                                monsters[i].takeDamage(hero, damage, false);
                            }
                        }
                        hero.registerHit(true, targetBox.getCenterX(), targetBox.getCenterY());
                    }
                }
            }
        }
    }


    private static void startCriticalHit() {
        criticalHit = true;
        if (GameMidlet.isOpenCriticalSlow) {
            Screen.frameMs = 240;
        }
    }


    private static void updateFloatingNumbers() {
        for (int i = 0; i < floatingNumbers.size(); i++) {
            ((FloatingNumber) floatingNumbers.elementAt(i)).update();
        }
        for (int i = 0; i < floatingNumbers.size(); i++) {
            if (!((FloatingNumber) floatingNumbers.elementAt(i)).alive) {
                floatingNumbers.removeElementAt(i);
                i--;
            }
        }
    }


    private void updateSprites() {
        for (int i = spawners.length - 1; i >= 0; i--) {
            if (spawners[i].visible) {
                spawners[i].advanceFrame();
                targetBox = spawners[i].buildHitBox();
                int overlap = GraphicsUtil.overlapDepth(bodyPos, targetBox);
                if (hero.isIdle() && overlap != 0 && spawners[i].mode == 1 && !isGroupFull(hero, 4)) {
                    hero.enterStunned(5, 2, overlap);
                    hero.receiveDamage(hero.maxLife / 10);
                }
                if (hero.isAttackAnim() && GraphicsUtil.rectsOverlap(attackPos, targetBox) && spawners[i].mode != 1) {
                    spawners[i].tryTrigger(hero);
                    hero.registerHit(false, targetBox.getCenterX(), targetBox.getCenterY());
                }
            }
        }
        for (int i = 0; i < treasures.length; i++) {
            if (treasures[i].enabled) {
                treasures[i].advanceFrame();
                if (hero.isAttackAnim()) {
                    targetBox = treasures[i].buildHitBox();
                    if (!treasures[i].opened && GraphicsUtil.rectsOverlap(attackPos, targetBox)) {
                        if (treasures[i].isReady()) {
                            treasures[i].open(hero.weaponType);
                            treasures[i].startCooldown(5);
                        }
                        hero.registerHit(false, targetBox.getCenterX(), targetBox.getCenterY());
                    }
                }
            }
        }
    }


    private static void updateSkills() {
        for (int i = 0; i < hero.mainSkills.length; i++) {
            hero.mainSkills[i].update();
        }
        for (int i = 0; i < hero.subSkills.length; i++) {
            hero.subSkills[i].update();
        }
        if (stage == 6 && subStage == 8) {
            for (int i = 0; i < battleTwo.mainSkills.length; i++) {
                battleTwo.mainSkills[i].update();
            }
            for (int i = 0; i < battleTwo.subSkills.length; i++) {
                battleTwo.subSkills[i].update();
            }
            for (int i = 0; i < battleThree.mainSkills.length; i++) {
                battleThree.mainSkills[i].update();
            }
            for (int i = 0; i < battleThree.subSkills.length; i++) {
                battleThree.subSkills[i].update();
            }
        }
    }


    private void checkStartEvent() {
        if (activeTriggers == null) {
            return;
        }
        if (bossActive || hero.canRevive() || hero.action == 6) {
            return;
        }
        Bounds bodyRect = hero.getBodyRect();
        for (int i = 0; i < activeTriggers.size(); i++) {
            BonusItem bonusItem = (BonusItem) activeTriggers.elementAt(i);
            if (GraphicsUtil.rectsOverlap(bodyRect, bonusItem.bounds) && bonusItem.entries != null && bonusItem.entries.size() > 0 && bonusItem.ready && !bonusItem.handled) {
                paused = true;
                bonusItem.handled = true;
                hero.setAction(0);
                hero.posX = bonusItem.bounds.x - hero.getBodyRect().width;
                // start the trigger's event script from its first entry
                eventType = 2;
                eventQueue = bonusItem.entries;
                eventNumber = bonusItem.areaId;
                eventIndex = 0;
                currentEvents = nextEventGroup();
                if (currentEvents != null) {
                    processEvents(currentEvents);
                }
                return;
            }
        }
    }


    private void drawOverlay(Graphics graphics) {
        if (overlayImages == null) {
            return;
        }
        GraphicsUtil.drawRegionSafe(graphics, overlayImages[overlayFrame], 0, 0, overlayImages[0].getWidth(), overlayImages[0].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 0, 0, 0);
        GraphicsUtil.drawRegionSafe(graphics, overlayImages[overlayFrame], 0, 0, overlayImages[0].getWidth(), overlayImages[0].getHeight(), 0, overlayImages[0].getWidth(), 0, 0);
        GraphicsUtil.drawRegionSafe(graphics, overlayImages[overlayFrame], 0, 0, overlayImages[0].getWidth(), overlayImages[0].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 0, overlayImages[0].getHeight(), 0);
        GraphicsUtil.drawRegionSafe(graphics, overlayImages[overlayFrame], 0, 0, overlayImages[0].getWidth(), overlayImages[0].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, overlayImages[0].getWidth(), overlayImages[0].getHeight(), 0);
        if (Screen.tick % 2 == 0) {
            overlayFrame++;
        }
        if (overlayFrame > overlayImages.length - 1) {
            overlayFrame = 0;
        }
    }


    private void drawWorld(Graphics graphics) {
        if (map == null) {
            return;
        }
        map.paint(graphics);
        if (overlayVisible) {
            drawOverlay(graphics);
        }
        if (ready) {
            hero.updateRage();
            if ((System.currentTimeMillis() - elapsedTime) / 1000 <= 20) {
                drawOverlay(graphics);
            } else {
                ready = false;
            }
        }
        if (stage == 7) {
            drawGhosts(graphics);
        }
        map.paintTiles(graphics);
        for (int i = decorations.length - 1; i >= 0; i--) {
            decorations[i].draw(graphics);
        }
        for (int i = platforms.length - 1; i >= 0; i--) {
            platforms[i].draw(graphics);
        }
        for (int i = spawners.length - 1; i >= 0; i--) {
            if (spawners[i].visible) {
                spawners[i].render(graphics);
            }
        }
        for (int i = 0; i < treasures.length; i++) {
            if (treasures[i].enabled) {
                treasures[i].render(graphics);
            }
        }
        hero.draw(graphics);
        if (battleTwo != null) {
            battleTwo.draw(graphics);
        }
        if (battleThree != null) {
            battleThree.draw(graphics);
        }
        if (stage != 7) {
            drawGhosts(graphics);
        }
        if ((stage == 1 || stage == 7) && activeSprites != null) {
            for (int index = 0; index < activeSprites.size(); index++) {
                Ghost ghost;
                if ((ghost = (Ghost) activeSprites.elementAt(index)).kind == 6 || ghost.kind == 7) {
                    if (ghost.leftHand != null) {
                        ghost.leftHand.paint(graphics);
                    }
                    if (ghost.rightHand != null) {
                        ghost.rightHand.paint(graphics);
                    }
                }
            }
        }
        if (animating) {
            AniData.draw(graphics, Effect.specialFrames, hero.getBodyCenterX() - cameraX, hero.getBodyCenterY() - cameraY, 0, animFrame, false);
        }
        for (int i = monsters.length - 1; i >= 0; i--) {
            if (monsters[i].active) {
                monsters[i].paint(graphics);
            }
        }
        for (int i = 0; i < floatingNumbers.size(); i++) {
            ((FloatingNumber) floatingNumbers.elementAt(i)).render(graphics);
        }
        for (int i = 0; i < hero.mainSkills.length; i++) {
            hero.mainSkills[i].draw(graphics);
        }
        for (int i = 0; i < hero.subSkills.length; i++) {
            hero.subSkills[i].draw(graphics);
        }
        if (stage == 6 && subStage == 8) {
            for (int i = 0; i < battleTwo.mainSkills.length; i++) {
                battleTwo.mainSkills[i].draw(graphics);
            }
            for (int i = 0; i < battleTwo.subSkills.length; i++) {
                battleTwo.subSkills[i].draw(graphics);
            }
            for (int i = 0; i < battleThree.mainSkills.length; i++) {
                battleThree.mainSkills[i].draw(graphics);
            }
            for (int i = 0; i < battleThree.subSkills.length; i++) {
                battleThree.subSkills[i].draw(graphics);
            }
        }
        for (int i = 0; i < floatActors.length; i++) {
            if (floatActors[i] != null) {
                floatActors[i].paint(graphics);
            }
        }
        for (int i = effects.length - 1; i >= 0; i--) {
            effects[i].render(graphics);
        }
        graphics.drawImage(lifeBarImage, 0, 0, 0);
        AniData.draw(graphics, purpleSoulAni, 8, lifeBarImage.getHeight() + 20, 0, (Screen.tick / 2) % AniData.getFrameCount(purpleSoulAni, 0), false);
        graphics.setColor(0xFF);
        graphics.drawString(new StringBuffer("x ").append(hero.soulScore).toString(), 20, lifeBarImage.getHeight() + 20, Graphics.BOTTOM | Graphics.LEFT);
        GraphicsUtil.drawRegionSafe(graphics, weaponLogoImage, iconFrame * iconWidth, 0, iconWidth, iconHeight, 0, 4, 2, 0);
        graphics.drawImage(softLeftImage, 0, Screen.height, Graphics.BOTTOM | Graphics.LEFT);
        GraphicsUtil.drawRegionSafe(graphics, healthBarFill, 0, 0, hero.hp * 36 / hero.maxLife, 4, 0, 33, 9, 0);
        GraphicsUtil.drawRegionSafe(graphics, energyBarFill, 0, 0, hero.mp * 36 / hero.maxMagic, 4, 0, 33, 18, 0);
        // At full rage the icons blink on alternate ticks
        if (hero.rageLevel < 5) {
            for (int i = 0; i < hero.rageLevel; i++) {
                GraphicsUtil.drawImageFrame(graphics, comboBarFill, 30 + i * 6, 25, 8, 4, 0);
            }
        } else if (Screen.tick % 2 == 0) {
            for (int i = 0; i < hero.rageLevel; i++) {
                GraphicsUtil.drawImageFrame(graphics, comboBarFill, 30 + i * 6, 25, 8, 4, 1);
            }
        } else {
            for (int i = 0; i < hero.rageLevel; i++) {
                GraphicsUtil.drawImageFrame(graphics, comboBarFill, 30 + i * 6, 25, 8, 4, 0);
            }
        }
        GraphicsUtil.drawRegionSafe(graphics, expBarFill, 0, 0, hero.exp * 42 / hero.expToNext, 2, 0, 14, 32, 0);
        GraphicsUtil.drawRegionSafe(graphics, weaponLogoImage, iconFrame * iconWidth, 0, iconWidth, iconHeight, 0, 4, 2, 0);
        if (iconAnimating) {
            if (iconFrame < 3) {
                iconFrame++;
            } else {
                iconFrame = hero.weaponType + 4;
                iconAnimating = false;
            }
        }
        AniData.draw(graphics, Fighter.fairyAnim, floatX - cameraX, floatY - cameraY, 0, fairyFrame, false);
        if (++fairyFrame > AniData.getFrameCount(Fighter.fairyAnim, 0) - 1) {
            fairyFrame = 0;
        }
        // The floating sprite eases toward a point above and beside the hero
        int targetY = hero.posY - 50;
        int targetX = hero.isFacingLeft() ? hero.posX + 20 : hero.posX - 20;
        if (floatX < targetX - 20) {
            velocityX++;
        } else if (floatX > targetX + 20) {
            velocityX--;
        }
        if (floatY < targetY - 10) {
            velocityY += 2;
        } else if (floatY > targetY + 10) {
            velocityY -= 2;
        }
        if (velocityX > 8) {
            velocityX = 8;
        } else if (velocityX < -8) {
            velocityX = -8;
        }
        if (velocityY > 10) {
            velocityY = 10;
        } else if (velocityY < -10) {
            velocityY = -10;
        }
        floatX += velocityX;
        floatY += velocityY;
        if (floatX > targetX && velocityX > 0) {
            floatX = targetX;
            velocityX = 0;
        } else if (floatX < targetX && velocityX < 0) {
            floatX = targetX;
            velocityX = 0;
        }
        if (lastTargetX == targetX) {
            if (velocityX > 2) {
                velocityX -= 2;
            } else if (velocityX < -2) {
                velocityX += 2;
            }
        }
        lastTargetX = targetX;
        if (floatY > targetY && velocityY > 0) {
            floatY = targetY;
            velocityY = 0;
        } else if (floatY < targetY && velocityY < 0) {
            floatY = targetY;
            velocityY = 0;
        }
        if (lastTargetY == targetY) {
            if (velocityY > 2) {
                velocityY--;
            } else if (velocityY < -2) {
                velocityY++;
            }
        }
        lastTargetY = targetY;
        if (Screen.debugMode) {
            if (activeTriggers != null) {
                for (int index = 0; index < activeTriggers.size(); index++) {
                    BonusItem bonus = (BonusItem) activeTriggers.elementAt(index);
                    graphics.setColor(0xFF0000);
                    graphics.drawRect(bonus.bounds.x - cameraX, bonus.bounds.y - cameraY, bonus.bounds.width, bonus.bounds.height);
                }
            }
            if (hitAreas != null) {
                for (int index = 0; index < hitAreas.size(); index++) {
                    Bounds box = (Bounds) hitAreas.elementAt(index);
                    graphics.setColor(0xFF0000);
                    graphics.drawRect(box.x - cameraX, box.y - cameraY, box.width, box.height);
                }
            }
        }
        paintEffects(graphics);
        // Vertical health bar at the right edge for the current boss
        if (stage == 6 && subStage == 8 && bossActive) {
            if (battleTwo.visible) {
                int barHeight = Screen.height - 60;
                graphics.setColor(0);
                graphics.drawRect(Screen.width - 20, 30, 12, barHeight);
                int filled = (barHeight - 2) * battleTwo.hp / battleTwo.maxHp;
                graphics.setColor(0xFF0000);
                graphics.fillRect(Screen.width - 19, 31 + (barHeight - 2 - filled), 11, filled);
            }
        } else if (activeSprites != null && activeSprites.size() != 0 && ((Ghost) activeSprites.elementAt(0)).active && ((Ghost) activeSprites.elementAt(0)).attacking && !((Ghost) activeSprites.elementAt(0)).dying) {
            int barHeight = Screen.height - 60;
            graphics.setColor(0);
            graphics.drawRect(Screen.width - 20, 30, 12, barHeight);
            int filled = (barHeight - 2) * ((Ghost) activeSprites.elementAt(0)).hp / ((Ghost) activeSprites.elementAt(0)).maxHp;
            graphics.setColor(0xFF0000);
            graphics.fillRect(Screen.width - 19, 31 + (barHeight - 2 - filled), 11, filled);
        }
        // Combo counter, drawn digit by digit right-aligned
        if (hero.comboTimer > 0) {
            hero.comboTimer--;
            graphics.drawImage(chainAttackImage, Screen.width - instance.chainAttackImage.getWidth(), 35, Graphics.TOP | Graphics.LEFT);
            instance.popupX = Screen.width - 40;
            instance.popupY = 35;
            popupTick++;
            if (hero.comboCount < 10) {
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 21 + 3, popupY - 9, 21, 29, hero.comboCount);
            } else if (hero.comboCount >= 10 && hero.comboCount < 100) {
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 42, popupY - 9, 21, 29, hero.comboCount / 10);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 21 - 42, popupY - 9, 21, 29, hero.comboCount % 10);
            } else if (hero.comboCount >= 100 && hero.comboCount < 1000) {
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 63, popupY - 9, 21, 29, hero.comboCount / 100);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 21 - 63, popupY - 9, 21, 29, hero.comboCount % 100 / 10);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 42 - 63, popupY - 9, 21, 29, hero.comboCount % 10);
            } else {
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 21 - 84, popupY - 9, 21, 29, hero.comboCount / 1000);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX - 84, popupY - 9, 21, 29, hero.comboCount % 1000 / 100);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 21 - 84, popupY - 9, 21, 29, hero.comboCount % 1000 % 100 / 10);
                GraphicsUtil.drawImageFrame(graphics, digitFont, popupX + 42 - 84, popupY - 9, 21, 29, hero.comboCount % 10);
            }
            if (hero.comboTimer <= 0) {
                hero.comboCount = 0;
                hero.clearComboCounts();
            }
        }
        // Flash frame mirrored into all four screen corners
        if (criticalHit) {
            GraphicsUtil.drawRegionSafe(graphics, flashFrames[flashTick % 2], 0, 0, flashFrames[flashTick % 2].getWidth(), flashFrames[flashTick % 2].getHeight(), 0, 0, 0, 0);
            GraphicsUtil.drawRegionSafe(graphics, flashFrames[flashTick % 2], 0, 0, flashFrames[flashTick % 2].getWidth(), flashFrames[flashTick % 2].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, Screen.width - flashFrames[flashTick % 2].getWidth(), 0, 0);
            GraphicsUtil.drawRegionSafe(graphics, flashFrames[flashTick % 2], 0, 0, flashFrames[flashTick % 2].getWidth(), flashFrames[flashTick % 2].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, 0, Screen.height - flashFrames[flashTick % 2].getHeight(), 0);
            GraphicsUtil.drawRegionSafe(graphics, flashFrames[flashTick % 2], 0, 0, flashFrames[flashTick % 2].getWidth(), flashFrames[flashTick % 2].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, Screen.width - flashFrames[flashTick % 2].getWidth(), Screen.height - flashFrames[flashTick % 2].getHeight(), 0);
            flashTick++;
            if (flashTick >= flashFrames.length) {
                Screen.frameMs = 180;
            }
            if (flashTick >= flashFrames.length << 1) {
                flashTick = 0;
                criticalHit = false;
                if (levelEnding) {
                    if (System.currentTimeMillis() - lastTime >= 2500L) {
                        Screen.frameMs = 80;
                    }
                } else {
                    Screen.frameMs = 80;
                    if (GameMidlet.isOpenCriticalSlow) {
                        Fighter.requestShake(2, 3);
                    }
                }
            }
        }
        if (stage == 7) {
            if (frameTick < 53) {
                frameTick++;
            } else {
                frameTick = 0;
            }
            scrollX += 4;
            scrollY -= 4;
            if (scrollX > 128) {
                scrollX = 4;
            }
            if (scrollY < 0) {
                scrollY = 60;
            }
            GraphicsUtil.tileFillExact(graphics, rainImage, -scrollX, -scrollY, Screen.width + scrollX, viewHeight + scrollY);
            // Spotlight around the hero: everything outside an 80x80 window is blacked out
            if (frameTick < 40) {
                int drawX = hero.getBodyCenterX() - 40 - cameraX;
                int drawY = hero.posY - 68 - cameraY;
                graphics.drawImage(circleImage, drawX, drawY, 0);
                GraphicsUtil.drawRegionSafe(graphics, circleImage, 0, 0, 40, 40, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, drawX + 80, drawY, Graphics.TOP | Graphics.RIGHT);
                GraphicsUtil.drawRegionSafe(graphics, circleImage, 0, 0, 40, 40, javax.microedition.lcdui.game.Sprite.TRANS_ROT180, drawX + 80, drawY + 80, Graphics.BOTTOM | Graphics.RIGHT);
                GraphicsUtil.drawRegionSafe(graphics, circleImage, 0, 0, 40, 40, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, drawX, drawY + 80, Graphics.BOTTOM | Graphics.LEFT);
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.width, drawY);
                graphics.fillRect(0, drawY + 80, Screen.width, viewHeight - drawY - 80);
                graphics.fillRect(0, drawY, drawX, 80);
                graphics.fillRect(drawX + 80, drawY, Screen.width - drawX - 80, 80);
            }
        }
        if (state == 3) {
            paintTalk(graphics);
        }
        drawResultPanels(graphics);
        if (hero.canRevive() && !levelEnding) {
            GraphicsUtil.fillScreen(graphics, 0);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("你已经死亡。", Screen.width >> 1, Screen.height >> 1, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("返回主菜单", Screen.width, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (Screen.debugMode) {
            graphics.setColor(0);
            graphics.fillRect(Screen.width - 50, 0, 50, 20);
            graphics.setColor(0xFF0000);
            graphics.drawString(new StringBuffer().append(subStage).toString(), Screen.width - 30, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFF);
            if (hero != null) {
                graphics.drawString(new StringBuffer("ax = ").append(hero.posX).toString(), 0, 70, 0);
                graphics.drawString(new StringBuffer("ay = ").append(hero.posY).toString(), 0, 70 + Screen.lineHeight, 0);
            }
            graphics.setColor(0xFFFF00);
            graphics.drawLine(0, Screen.pointerY - cameraY, Screen.width, Screen.pointerY - cameraY);
            graphics.drawLine(Screen.pointerX - cameraX, 0, Screen.pointerX - cameraX, Screen.height);
            graphics.setColor(0xFF0000);
            graphics.drawString(new StringBuffer("x = ").append(Screen.pointerX).toString(), Screen.pointerX - cameraX + 2, Screen.pointerY - cameraY + 2, 0);
            graphics.drawString(new StringBuffer("y = ").append(Screen.pointerY).toString(), Screen.pointerX - cameraX + 2, Screen.pointerY - cameraY + 2 + Screen.lineHeight, 0);
        }
        ScreenTransition.render(graphics);
    }


	private void drawResultPanels(Graphics g)
	{
		if (!resultPending)
		{
			return;
		} else
		{
			int x = (Screen.width / bannerImage.getWidth()) + 1, y = (Screen.height / bannerImage.getHeight()) + 1;
			for (byte xi = 0; xi < x; xi++)
			{
				for (byte yi = 0; yi < y; yi++)
				{
					g.drawImage(bannerImage, 0 + (xi * bannerImage.getWidth()), 0 + (yi * bannerImage.getHeight()), Graphics.TOP | Graphics.LEFT);
				}
			}

			g.drawImage(panelImages[0], Screen.width >> 1, 14, Graphics.TOP | Graphics.HCENTER);

			int ypos = 14 + panelImages[0].getHeight() + 34;
			g.drawImage(panelImages[1], 20, ypos, Graphics.TOP | Graphics.LEFT);
			if (resultShown)
			{
				if (!this.digitRevealed[1])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 14, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14, 15,
							0);
				}
				GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 28, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14, 15, 10);

				if (!this.digitRevealed[2])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 42, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14, 15,
							0);
				}

				if (!this.digitRevealed[3])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 56, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14, 15,
							0);
				}
				GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 70, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14, 15, 10);

				if (!this.digitRevealed[4])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 84, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14, 15,
							0);
				}

				if (!this.digitRevealed[5])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 98, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14, 15,
							0);
				}

				// Digits are revealed one after another: each rolls through animFrames for 10 ticks first
				if (this.digitAnimating[0])
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14, 15,
							animFrames[animIndex]);
					animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
					this.animTimer++;
					if (animTimer >= 10)
					{
						this.digitAnimating[0] = false;
						this.digitRevealed[1] = true;
						animTimer = 0;
					}
				} else
				{
					GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14, 15,
							countdownValues[0] / 10);
					if (this.digitAnimating[1])
					{
						GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 14, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14,
								15, animFrames[animIndex]);
						animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
						this.animTimer++;
						if (animTimer >= 10)
						{
							this.digitAnimating[1] = false;
							this.digitRevealed[2] = true;
							animTimer = 0;
						}
					} else
					{
						GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 14, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14,
								15, countdownValues[0] % 10);
						if (this.digitAnimating[2])
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 42, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14,
									15, animFrames[animIndex]);
							animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
							this.animTimer++;
							if (animTimer >= 10)
							{
								this.digitAnimating[2] = false;
								this.digitRevealed[3] = true;
								animTimer = 0;
							}
						} else
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 42, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14,
									15, countdownValues[1] / 10);
							if (this.digitAnimating[3])
							{
								GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 56, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14,
										15, animFrames[animIndex]);
								animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
								this.animTimer++;
								if (animTimer >= 10)
								{
									this.digitAnimating[3] = false;
									this.digitRevealed[4] = true;
									animTimer = 0;
								}
							} else
							{
								GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 56, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2), 14,
										15, countdownValues[1] % 10);
								if (this.digitAnimating[4])
								{
									GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 84, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2),
											14, 15, animFrames[animIndex]);
									animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
									this.animTimer++;
									if (animTimer >= 10)
									{
										this.digitAnimating[4] = false;
										this.digitRevealed[5] = true;
										animTimer = 0;
									}
								} else
								{
									GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 84, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2),
											14, 15, countdownValues[2] / 10);
									if (this.digitAnimating[5])
									{
										GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 98, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2),
												14, 15, animFrames[animIndex]);
										animIndex = (byte) ((animIndex < animFrames.length - 2) ? (animIndex + 1) : 0);
										this.animTimer++;
										if (animTimer >= 10)
										{
											this.digitAnimating[5] = false;
											animTimer = 0;
										}
									} else
									{
										GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[1].getWidth() + 10 + 98, ypos + ((panelImages[1].getHeight() - numberImage.getHeight()) / 2),
												14, 15, countdownValues[2] % 10);
									}
								}
							}
						}
					}
				}
			}

			ypos = ypos + (panelImages[1].getHeight() + 12);

			g.drawImage(panelImages[2], 20, ypos, Graphics.TOP | Graphics.LEFT);
			if (resultShown)
			{
				if (!this.digitAnimating[5])
				{
					animTimer++;
					for (byte i = 0; i < soulDigitsRolling.length; i++)
					{
						if (soulDigitsRolling[i])
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[2].getWidth() + 10 + (i * 14),
									ypos + ((panelImages[2].getHeight() - numberImage.getHeight()) / 2), 14, 15, Screen.tick % 10);
							if (animTimer >= (5 + (i * 7)))
							{
								soulDigitsRolling[i] = false;
							}
						} else
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[2].getWidth() + 10 + (i * 14),
									ypos + ((panelImages[2].getHeight() - numberImage.getHeight()) / 2), 14, 15, soulDigits[i]);
						}
					}
				}
			}

			ypos = ypos + (panelImages[2].getHeight() + 12);
			g.drawImage(panelImages[3], 20, ypos, Graphics.TOP | Graphics.LEFT);
			if (resultShown && soulDigitsRolling.length > 0)
			{
				if (!soulDigitsRolling[soulDigitsRolling.length - 1])
				{
					deathRollTimer++;
					for (byte i = 0; i < deathDigitsRolling.length; i++)
					{
						if (deathDigitsRolling[i])
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[3].getWidth() + 10 + (i * 14),
									ypos + ((panelImages[3].getHeight() - numberImage.getHeight()) / 2), 14, 15, Screen.tick % 10);
							if (deathRollTimer >= (5 + (i * 7)))
							{
								deathDigitsRolling[i] = false;
							}
						} else
						{
							GraphicsUtil.drawImageFrame(g, digitSheet, 20 + panelImages[3].getWidth() + 10 + (i * 14),
									ypos + ((panelImages[3].getHeight() - numberImage.getHeight()) / 2), 14, 15, deathDigits[i]);
						}
					}
				}
			}

			ypos = ypos + (panelImages[3].getHeight() + 19);
			g.drawImage(panelImages[4], 29, ypos, Graphics.TOP | Graphics.LEFT);
			int gradeY = ypos + panelImages[4].getHeight();
			g.drawImage(panelImages[6], 29, gradeY + 66, Graphics.TOP | Graphics.LEFT);

			if (deathDigitsRolling.length > 0)
			{
				if (!deathDigitsRolling[deathDigitsRolling.length - 1])
				{
					GraphicsUtil.drawImageFrame(g, panelImages[5], 149, gradeY + 10, 37, 53, grade);
					ypos = gradeY + 66;
					AniData.draw(g, purpleSoulAni, 29 + panelImages[6].getWidth() + 10, ypos + panelImages[6].getHeight(), 0, ((Screen.tick / 2) % AniData.getFrameCount(purpleSoulAni, 0)), false);
					GraphicsUtil.drawImageFrame(g, digitSheet, 29 + panelImages[6].getWidth() + 10 + 16,
							ypos + panelImages[6].getHeight() - digitSheet.getHeight(), 14, 15, 11);
					for (byte i = 0; i < bonusDigits.length; i++)
					{
						GraphicsUtil.drawImageFrame(g, digitSheet, 29 + panelImages[6].getWidth() + 10 + 16 + 14 + (i * 14),
								ypos + panelImages[6].getHeight() - digitSheet.getHeight(), 14, 15, bonusDigits[i]);
					}
					if (bonusAwarded > 0)
					{
						g.drawImage(iconImage, 29 + panelImages[6].getWidth() + 5, ypos + panelImages[6].getHeight() + 5, Graphics.TOP | Graphics.LEFT);
						GraphicsUtil.drawImageFrame(g, digitSheet, 29 + panelImages[6].getWidth() + 10 + 16, ypos + panelImages[6].getHeight() + 5, 14, 15, 11);
						GraphicsUtil.drawImageFrame(g, digitSheet, 29 + panelImages[6].getWidth() + 10 + 16 + 14, ypos + panelImages[6].getHeight() + 5, 14, 15,
								bonusAwarded);
					}
					Screen.inputLocked = false;
					return;
				}
			}
		}
	}


	private void drawGhosts(Graphics g)
	{
		if (activeSprites == null)
		{
			return;
		} else
		{
			for (int i = 0; i < activeSprites.size(); i++)
			{
				Ghost ghost = (Ghost) activeSprites.elementAt(i);
				ghost.paint(g);
			}
		}
	}


	private void initIntro()
	{
		this.textY = Screen.height;
		hero.posX = Screen.width >> 1;
		hero.posY = Screen.height - 93;
		hero.action = 28;
		hero.frame = 0;
		introLines = GraphicsUtil.wrapText(
				"唐代进士钟馗才华出众，入京赶考，被各个考官喻为“奇才”，但是奸相卢杞却为私欲终使钟馗状元落选，钟馗抗辩无果，激愤难当，怒撞殿柱而亡。", Screen.font,
				Screen.width - (Screen.margin << 1));
		Image shadersImg = GraphicsUtil.loadImage("/ui/shadow_w.png");
		shadowFrames = new Image[8];
		for (int i = 0; i < shadowFrames.length; i++)
		{
			shadowFrames[i] = Image.createImage(shadersImg, i * 32, 0, 32, 32, 0);
		}
		sceneImages = new Image[5];
		for (int i = 0; i < sceneImages.length; i++)
		{
			sceneImages[i] = GraphicsUtil.loadImage("/map/6/scene" + (i + 1) + ".png");
		}
		gloryAnims = new AniData[3];
		for (int i = 0; i < gloryAnims.length; i++)
		{
			gloryAnims[i] = new AniData("/main/glory" + i + ".ani");
		}
		floatX = Screen.width / 2 - 40;
		cloudMode = true;
		floatActors = new Actor[0];
		introX = Screen.width;
	}


	private void releaseIntro()
	{
		introLines = null;
		shadowFrames = null;
		sceneImages = null;
		gloryAnims = null;
	}


	private void drawIntroScene(Graphics g)
	{
		if (introStage == 0)
		{
			GraphicsUtil.fillScreen(g, 0);
			g.setColor(0xffffff);
			g.setClip(0, Screen.lineHeight,
					Screen.width, Screen.height - (Screen.lineHeight << 1));
			for (int i = 0; i < introLines.length; i++)
			{
				g.drawString(
						introLines[i],
						Screen.margin,
						textY + i * Screen.lineHeight,
						0);
			}
			GraphicsUtil.resetClip(g);
			g.drawString("跳过", Screen.width - (Screen.margin << 1), Screen.height - Screen.lineHeight,
					0);
			textY -= 2;
			if (textY < (Screen.height - introLines.length * Screen.lineHeight) / 2)
			{
				textY = (Screen.height - introLines.length * Screen.lineHeight) / 2;
			}
			if (!fadingOut)
			{
				if (textY + introLines.length * Screen.lineHeight < 0
						|| Screen.isKeyPressed(64, false, false))
				{
					fadingOut = true;
					fadeTimer = 4;
					Screen.tick = 0;
				}
			}
			if (fadingOut)
			{
				if ((fadeTimer & 1) != 0)
				{
					g.setColor(0);
				} else
				{
					g.setColor(0xffffff);
				}
				g.fillRect(0, 0, Screen.width, Screen.height);
				fadeTimer--;
				if (fadeTimer < 0)
				{
					fadeIndex = 3;
					introStage++;
					fadeTimer = 0;
					fadingOut = false;
					introTickCount = 0;
					StageParser stageDef = StageParser
							.getInstance();
					String script;
					if ((script = GraphicsUtil
							.readResource("/intro")) == null
							|| script.equals(""))
					{
						System.gc();
						return;
					}
					stageDef.parseStage(script);
					System.gc();
				}
			}
		} else
		{
			int x, y;
			GraphicsUtil.fillScreen(g, 0xffef00);
			int width = sceneImages[0].getWidth();
			x = Screen.width / sceneImages[0].getWidth();
			y = Screen.width % sceneImages[0].getWidth();
			if (x == 0)
			{
				x = 1;
				y = 0;
			}
			for (byte i = 0; i < x; i++)
			{
				g.drawImage(sceneImages[0], i * sceneImages[0].getWidth(), 0, 0);
			}

			GraphicsUtil.drawRegionSafe(g, sceneImages[0], 0, 0, y,
					sceneImages[0].getHeight(), 0,
					x * sceneImages[0].getWidth(), 0,
					0);
			GraphicsUtil.drawRegionSafe(g, sceneImages[2], 0, 0,
					sceneImages[2].getWidth() >> 1, sceneImages[2]
							.getHeight(), 0,
					Screen.width - (sceneImages[2].getWidth() >> 1),
					Screen.height - 73 - sceneImages[2].getHeight(),
					Graphics.TOP | Graphics.LEFT);
			GraphicsUtil.drawRegionSafe(g, sceneImages[2],
					sceneImages[2].getWidth() >> 1, 0, sceneImages[2]
							.getWidth() >> 1, sceneImages[2].getHeight(),
					0, 0, Screen.height - 60
							- sceneImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
			int xAdjust = 0;
			if (Screen.width > 240)
			{
				xAdjust = (Screen.width - 240) / 2;
			}
			g.drawImage(sceneImages[3], xAdjust - 14, Screen.height - 60
					- bobOffset, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sceneImages[4], xAdjust - 14
					+ sceneImages[3].getWidth() - 30, Screen.height - 73
					+ bobOffset, Graphics.BOTTOM | Graphics.LEFT);
			AniData.draw(g, Fighter.zhongkuiAnim, hero.posX,
					hero.posY - bobOffset, hero.action, hero.frame, hero
							.isFacingLeft());
			x = Screen.width / sceneImages[1].getWidth();
			y = Screen.width % sceneImages[1].getWidth();
			if (x == 0)
			{
				x = 1;
				y = 0;
			}
			for (byte i = 0; i < x; i++)
			{
				g.drawImage(sceneImages[1], i * sceneImages[1].getWidth(),
						Screen.height - sceneImages[1].getHeight(),
						0);
			}
			GraphicsUtil.drawRegionSafe(g, sceneImages[1], 0, 0, y,
					sceneImages[1].getHeight(), 0,
					x * sceneImages[1].getWidth(), Screen.height
							- sceneImages[1].getHeight(),
					0);
			for (int i = 0; i < floatActors.length; i++)
			{
				for (int j = 0; j < 3; j++)
				{
					floatActors[0].paint(g);
				}
			}
			if (gloryPlaying && !gloryDone)
			{
				AniData.draw(g, gloryAnims[gloryIndex],
						hero.posX + (hero.isFacingLeft() ? -7 : 7), hero.posY
								- 25 - bobOffset, 0, gloryFrame, false);
			}
			if (guideVisible)
			{
				AniData.draw(g, Fighter.fairyAnim,
						floatX - cameraX,
						floatY - cameraY, 0, fairyFrame, false);
			}
			if (fadeIndex >= 0)
			{
				GraphicsUtil.tileFill(g, shadowFrames[fadeIndex], 0, 0,
						Screen.width, Screen.height);
			}
			fadeIndex--;
			if (sceneBobTimer > 0)
			{
				sceneBobTimer--;
				bobOffset += bobDirection ? 1 : -1;
			} else
			{
				bobDirection = !bobDirection;
				sceneBobTimer = 20;
			}
			if (introTickCount > 20)
			{
				if ((frameCounter & 1) == 0)
				{
					if (hero.frame < AniData.getFrameCount(
							Fighter.zhongkuiAnim, hero.action) - 1)
					{
						hero.frame++;
					} else
					{
						hero.frame = 0;
						if (!skipDone)
						{
							startIntroSequence();
							skipDone = true;
						}
					}
				}
			}
			introTickCount++;
			if ((Screen.tick % 10) < 7)
			{
				String s = "按0键跳过";
				g.setColor(0x000000);
				g.drawString(s, Screen.width / 2 + 1, 11, Graphics.TOP | Graphics.HCENTER);
				g.drawString(s, Screen.width / 2 - 1, 11, Graphics.TOP | Graphics.HCENTER);
				g.drawString(s, Screen.width / 2, 10, Graphics.TOP | Graphics.HCENTER);
				g.drawString(s, Screen.width / 2, 12, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xffffff);
				g.drawString(s, Screen.width / 2, 11, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}


	// Remembers a game state so popState can return to it
	private static void pushState(int gameState)
	{
		String stateName = new StringBuffer().append(gameState)
				.toString();
		stateStack.addElement(stateName);
	}


	private static void popState()
	{
		Screen.inputLocked = Screen.inputLocked ? false : Screen.inputLocked;
		if (stateStack.size() <= 0)
		{
			resetStates();
		} else
		{
			String stateStr = (String) stateStack
					.elementAt(stateStack.size() - 1);
			stateStack.removeElementAt(stateStack.size() - 1);
			state = Byte.parseByte(stateStr);
		}
		System.out.println(new StringBuffer("goBack gameState ======= ")
				.append(state).toString());
	}


	private static void resetStates()
	{
		stateStack.removeAllElements();
		state = 1;
	}


	private void startFromEnemies()
	{
		if (Fighter.actorScript == null)
		{
			return;
		}
		eventType = 1;
		eventQueue = Fighter.actorScript;
		actorId = ((Integer) Fighter.actorScript.elementAt(0)).intValue();
		eventIndex = 1;
		currentEvents = null;
	}


	private void startIntroSequence()
	{
		if (introScript == null)
		{
			startFromEnemies();
			return;
		}
		eventType = 3;
		eventQueue = introScript;
		eventIndex = 0;
		currentEvents = nextEventGroup();
		if (currentEvents != null)
		{
			processEvents(currentEvents);
		}
	}


    /**
     * Runs the queued script events in order. Events that keep running stay as the
     * current event; the others are released and the queue moves on.
     */
    private void processEvents(final Vector array)
    {
        if (array == null) {
            return;
        }
        for (int size = array.size(), i = 0; i < size; ++i) {
            final Entity event = (Entity)array.elementAt(i);
            resetFrameRate();
            Screen.inputLocked = false;
            if (event == null) {
                continue;
            }
            event.handled = true;
            switch (event.type) {
                case 38: {
                    this.applyAllLevels((Packet)event);
                    continue;
                }
                case 30: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    this.animStep = 0;
                    this.animX = packet.amount;
                    this.animY = packet.min;
                    this.animFile = new AniData(packet.text);
                    this.animRunning = true;
                    continue;
                }
                case 31: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    this.spriteFrame = 0;
                    this.spriteX = packet.amount;
                    this.spriteY = packet.min;
                    this.spriteTargetX = packet.max;
                    this.spriteTargetY = packet.step;
                    this.spriteSpeed = packet.extra;
                    this.movingSprite = new AniData(packet.text);
                    this.spriteMoving = true;
                    continue;
                }
                case 13: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    this.heroExiting = packet.flag;
                    continue;
                }
                case 33: {
                    final Packet packet = (Packet)event;
                    this.lockedCameraX = packet.amount;
                    this.cameraLocked = true;
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 6: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    if (packet.flag) {
                        this.hero.setTimedCrouch(packet.flag, packet.amount);
                        continue;
                    }
                    this.release(this.entity);
                    this.advanceEvents();
                    continue;
                }
                case 3: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    final int startX = packet.amount;
                    final int startY = packet.min;
                    final int facing = packet.max;
                    final int level = packet.step;
                    final String mapPath = packet.text;
                    this.release(packet);
                    this.advanceEvents();
                    this.startLevel(level, mapPath, startX, startY, facing);
                    continue;
                }
                case 5: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    this.hero.startScriptedJump(true, packet.amount);
                    continue;
                }
                case 4: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    this.hero.setAutoMove(true, packet.min, packet.max);
                    continue;
                }
                case 19: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    final int effect = packet.amount;
                    if (effect == 1 || effect == 5 || effect == 6) {
                        this.hero.startScriptedJumpAttack(effect);
                        continue;
                    }
                    this.release(this.entity);
                    this.advanceEvents();
                    continue;
                }
                case 43: {
                    final Packet packet = (Packet)event;
                    this.hero.setPosition(packet.min, packet.max);
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 20: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    ScreenTransition.start(packet.flag, (byte)packet.amount, packet.min);
                    continue;
                }
                case 24: {
                    final Packet packet = (Packet)event;
                    Fighter.moveSpeed = packet.amount;
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 21: {
                    final Packet packet = (Packet)event;
                    Screen.inputLocked = true;
                    final int type = packet.min;
                    int level;
                    if (GameWorld.monsterLevel + 5 > 79) {
                        level = 79;
                    }
                    else {
                        level = GameWorld.monsterLevel + 5;
                    }
                    final Ghost ghost = this.getOrAddGhost(packet.amount, type, packet.step, packet.extra);
                    ghost.speed = packet.index;
                    // stats scale with the stage level, capped at table entry 79
                    final int exp = Enemy.expTable[level] * 15 / 10 << 1;
                    final int attack = Enemy.attackValueTable[level] * 15 / 10;
                    final int hp = Enemy.hpTable[level] * 15 / 10 * 10 / 2;
                    final int souls = levelTier(level) * 15 / 10 * 5;
                    EffectFactory.getInstance().attachAnimation(ghost, type, Enemy.labels[type]);
                    ghost.expValue = exp;
                    ghost.attackPower = attack;
                    ghost.hp = hp;
                    ghost.maxHp = hp;
                    ghost.soulCount = souls;
                    ghost.attacking = false;
                    ghost.visible = false;
                    if (ghost.kind == 90) {
                        ghost.visible = true;
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 22: {
                    final Packet packet = (Packet)event;
                    this.removeGhost(packet.amount);
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 2: {
                    final KeyValueItem item = (KeyValueItem)event;
                    this.entity = item;
                    final String key = item.key;
                    final String value = item.value;
                    Enemy.paused = true;
                    pushState(state);
                    Screen.inputLocked = true;
                    if (!this.hero.inputBlocked) {
                        this.hero.setActionFrame(0, 0);
                    }
                    if (value != null) {
                        Image image;
                        if (key.equals("\u9752\u4e91\u4ed9\u5b50")) {
                            image = GraphicsUtil.loadImage("/head/head1.png");
                        }
                        else if (key.equals("\u949f\u9997")) {
                            image = GraphicsUtil.loadImage("/head/head2.png");
                        }
                        else if (key.equals("\u949f\u9b45\u513f")) {
                            image = GraphicsUtil.loadImage("/head/head3.png");
                        }
                        else {
                            image = null;
                        }
                        this.headIcon = image;
                        this.headName = key;
                        if (this.headIcon == null) {
                            this.headLines = GraphicsUtil.wrapText(value, Screen.font, Screen.width - 20);
                        }
                        else {
                            this.headLines = GraphicsUtil.wrapText(value, Screen.font, Screen.width - 7 - this.headIcon.getWidth());
                        }
                        this.lineScroll = 0;
                        this.headHeight = Screen.font.getHeight() * 3 + 14;
                        this.lineCursor = 0;
                        if (this.headLines.length > 2) {
                            this.talkVisibleCount = 2;
                        }
                        else {
                            this.talkVisibleCount = this.headLines.length;
                        }
                        state = 3;
                    }
                    continue;
                }
                case 34: {
                    final Packet packet = (Packet)event;
                    Screen.inputLocked = true;
                    this.waiting = true;
                    this.waitSeconds = packet.amount;
                    this.waitStart = System.currentTimeMillis();
                    this.entity = packet;
                    continue;
                }
                case 1000: {
                    final Packet packet = (Packet)event;
                    final boolean gotoMap = packet.flag;
                    GraphicsUtil.debugLog("isGotoBigMap", new StringBuffer().append(gotoMap).toString());
                    this.release(packet);
                    this.advanceEvents();
                    SaveManager.getInstance().saveGame(this.hero);
                    if (gotoMap) {
                        this.hero.canAct = false;
                        this.returnToMap();
                        continue;
                    }
                    continue;
                }
                case 10000: {
                    final Packet packet = (Packet)event;
                    this.unlockLevel(++GameWorld.stage);
                    this.release(packet);
                    this.advanceEvents();
                    SaveManager.getInstance().saveGame(this.hero);
                    this.hero.canAct = false;
                    this.returnToMap();
                    continue;
                }
                case 7: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    Screen.inputLocked = true;
                    Enemy.paused = true;
                    this.focusX = packet.min;
                    this.focusY = packet.max;
                    GameWorld.stateStack.removeAllElements();
                    state = 7;
                    continue;
                }
                case 8: {
                    final Packet packet = (Packet)event;
                    if (packet.flag) {
                        this.entity = packet;
                        Screen.inputLocked = true;
                        Enemy.paused = true;
                        GameWorld.stateStack.removeAllElements();
                        state = 8;
                        continue;
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 9: {
                    this.applyFloats((Packet)event);
                    continue;
                }
                case 32: {
                    final Packet packet = (Packet)event;
                    final int kind = packet.amount;
                    final Ghost ghost = this.findGhost(kind);
                    if (ghost != null) {
                        if (!ghost.attacking) {
                            ghost.idleLoops = 0;
                            ghost.attacking = true;
                            ghost.visible = true;
                            switch (ghost.kind) {
                                case 1: {
                                    ghost.stateStartTime = System.currentTimeMillis();
                                    ghost.phase = 0;
                                    ghost.state = 1;
                                    Ghost.attackType = 5;
                                    ghost.aimBesideHero();
                                    Ghost.attackTable = new byte[] { 2, 5, 6 };
                                    break;
                                }
                                case 2: {
                                    ghost.state = 0;
                                    ghost.phase = 0;
                                    break;
                                }
                                case 3: {
                                    ghost.state = 0;
                                    ghost.phase = 0;
                                    Ghost.attackTable = new byte[] { 4, 5 };
                                    break;
                                }
                                case 4: {
                                    ghost.state = 1;
                                    ghost.phase = 0;
                                    break;
                                }
                                case 6: {
                                    ghost.state = 1;
                                    ghost.homeX = ghost.posX;
                                    ghost.homeY = ghost.posY;
                                    break;
                                }
                                case 7: {
                                    ghost.homeX = ghost.posX;
                                    ghost.homeY = ghost.posY;
                                    break;
                                }
                            }
                        }
                        GameWorld.bossActive = true;
                    }
                    else if (kind == 100) {
                        GameWorld.bossActive = true;
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 39: {
                    final Packet packet = (Packet)event;
                    this.hero.attacking = packet.flag;
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 47: {
                    final Packet packet = (Packet)event;
                    if (packet.flag && GameWorld.endingLines != null) {

                        this.scrollOffset = 0;
                        this.scrollLimit = (short)(GameWorld.endingLines.length * Screen.lineHeight);
                        GraphicsUtil.debugLog("gotoGameOver", "   gotoGameOver");
                        state = 16;
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 11: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    Screen.inputLocked = true;
                    final boolean enabled = packet.flag;
                    this.gloryPlaying = enabled;
                    if (!enabled || !this.cloudMode) {
                        this.release(this.entity);
                        this.advanceEvents();
                        continue;
                    }
                    continue;
                }
                case 12: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    Screen.inputLocked = true;
                    final boolean show = packet.flag;
                    this.guideVisible = show;
                    this.guideWaiting = show;
                    if (!show || !this.cloudMode) {
                        this.release(this.entity);
                        this.advanceEvents();
                        continue;
                    }
                    continue;
                }
                case 25: {
                    final Packet packet = (Packet)event;
                    final int kind = packet.min;
                    final int direction = packet.max;
                    final Enemy enemy = this.findGhost(kind);
                    if (enemy != null) {
                        if (direction == 3) {
                            enemy.facingLeft = false;
                        }
                        else if (direction == 4) {
                            enemy.facingLeft = true;
                        }
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 18: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    this.hero.startAutoAttack(packet.amount);
                    continue;
                }
                case 27: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    this.hero.startScriptedLeap(packet.amount, packet.min, packet.max, packet.step);
                    continue;
                }
                case 44: {
                    final Packet packet = (Packet)event;
                    this.hero.setInputBlocked(packet.flag);
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 28: {
                    final Packet packet = (Packet)event;
                    final int action = packet.amount;
                    this.hero.setAction(action);
                    GraphicsUtil.debugLog("action =-=============== ", new StringBuffer("77777777777777777777&&&&&&&&&&&").append(action).toString());
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 14: {
                    final Packet packet = (Packet)event;
                    Screen.inputLocked = true;
                    if (packet.flag) {
                        this.hero.setActionFrame(3, 0);
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 23: {
                    final Packet packet = (Packet)event;
                    Screen.inputLocked = true;
                    final Enemy enemy = this.findGhost(packet.min);
                    if (enemy != null) {
                        enemy.setState(packet.max);
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 15: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    Screen.inputLocked = true;
                    if (packet.flag && !this.hero.skillHeld) {
                        this.scriptedSkill = true;
                        this.hero.castFrontSkill();
                        continue;
                    }
                    this.release(this.entity);
                    this.advanceEvents();
                    continue;
                }
                case 16: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    Screen.inputLocked = true;
                    if (packet.flag && !this.hero.skillHeld) {
                        this.scriptedSkill = true;
                        this.hero.castBackSkill();
                        continue;
                    }
                    this.release(this.entity);
                    this.advanceEvents();
                    continue;
                }
                case 48: {
                    final Packet packet = (Packet)event;
                    this.hero.setLevel(packet.amount);
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 17: {
                    final Packet packet = (Packet)event;
                    Screen.inputLocked = true;
                    final byte weapon = (byte)packet.amount;
                    if (weapon <= this.hero.flags.length - 1) {
                        this.selectWeapon(this.hero, weapon);
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 49: {
                    final Packet packet = (Packet)event;
                    final int souls = packet.amount;
                    this.hero.soulScore = souls;
                    this.hero.purpleSouls = souls;
                    this.hero.soulCount = 0;
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 50: {
                    final Packet packet = (Packet)event;
                    final int souls = packet.amount;
                    this.hero.soulScore += souls;
                    this.hero.purpleSouls += souls;
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 29: {
                    final Packet packet = (Packet)event;
                    final Ghost ghost = this.findGhost(packet.amount);
                    Screen.inputLocked = true;
                    ghost.moving = true;
                    ghost.lockedTarget = packet;
                    ghost.targetX = packet.min;
                    ghost.targetY = packet.max;
                    continue;
                }
                case 42: {
                    final Packet packet = (Packet)event;
                    final int weapon = packet.amount;
                    this.hero.weaponType = (byte)weapon;
                    this.hero.equipment.insertElementAt(createGroup(weapon), this.hero.equipment.size() - 1 < 0 ? 0 : this.hero.equipment.size() - 1);
                    this.hero.flags[this.hero.weaponType] = true;
                    this.setupWeapon(this.hero);
                    this.hero.hp = this.hero.maxLife;
                    this.hero.mp = this.hero.maxMagic;
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 51: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    final String message = packet.text;
                    GameWorld.resumeScriptAfterMessage = true;
                    System.out.println(new StringBuffer("str ========== ").append(message).toString());
                    showNotice(message);
                    continue;
                }
                case 35: {
                    final Packet packet = (Packet)event;
                    this.hero.canAct = packet.flag;
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 46: {
                    final Packet packet = (Packet)event;
                    this.hero.skillHeld = packet.flag;
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 41: {
                    this.applyClearAll((Packet)event);
                    continue;
                }
                case 40: {
                    this.applyWeaponCount((Packet)event);
                    continue;
                }
                case 26: {
                    final Packet packet = (Packet)event;
                    this.entity = packet;
                    if (packet.flag) {
                        Screen.inputLocked = true;
                        this.animating = true;
                        if (Effect.specialFrames == null) {
                            Effect.specialFrames = new AniData("/main/animation13.ani");
                        }
                        this.animFrame = 0;
                        continue;
                    }
                    this.release(this.entity);
                    this.advanceEvents();
                    continue;
                }
                case 45: {
                    final Packet packet = (Packet)event;
                    this.overlayVisible = packet.flag;
                    if (this.overlayVisible) {
                        this.overlayFrame = 0;
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 36: {
                    final Packet packet = (Packet)event;
                    this.unlockLevel(packet.amount);

                    this.release(packet);
                    this.advanceEvents();
                    SaveManager.getInstance().saveGame(this.hero);
                    continue;
                }
                case 10: {
                    final Packet packet = (Packet)event;
                    Screen.inputLocked = true;
                    final int direction = packet.amount;
                    if (direction == 3) {
                        this.hero.setFacingLeft(true);
                        this.hero.posX += 20;
                        this.hero.frame = 0;
                    }
                    else if (direction == 4) {
                        this.hero.setFacingLeft(false);
                        this.hero.posX -= 20;
                        this.hero.frame = 0;
                    }
                    this.release(packet);
                    this.advanceEvents();
                    continue;
                }
                case 37: {
                    final Packet packet = (Packet)event;
                    int level = packet.amount;
                    if (level != -1) {
                        if (level > this.flags.length) {
                            level = this.flags.length;
                        }
                        int index = level - 1;
                        if (index < 0) {
                            index = 0;
                        }
                        if (this.flags[index]) {
                            this.flags[index] = false;
                        }
                    }
                    this.release(packet);
                    this.advanceEvents();
                    SaveManager.getInstance().saveGame(this.hero);
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
    }


    public final void release(final Entity entity) {
        if (entity != null) {
            entity.handled = false;
            if (entity == this.entity) {
                this.entity = null;
            }
        }
    }


    public final boolean advanceEvents() {
        if (this.currentEvents == null) {
            this.currentEvents = nextEventGroup();
            processEvents(this.currentEvents);
            return true;
        }
        // 当前事件组中的事件是否均已结束
        boolean groupDone;
        Vector events = this.currentEvents;
        if (events != null) {
            groupDone = true;
            for (int i = 0; i < events.size(); i++) {
                if (((Entity) events.elementAt(i)).handled) {
                    groupDone = false;
                }
            }
        } else {
            groupDone = false;
        }
        if (groupDone) {
            if (eventQueue != null && eventIndex < eventQueue.size()) {
                this.currentEvents = null;
                this.currentEvents = nextEventGroup();
                processEvents(this.currentEvents);
                return true;
            }
            paused = false;
            if (state != 16) {
                resetStates();
            }
            int number = this.eventNumber;
            this.currentEvents = null;
            this.eventQueue = null;
            switch (this.eventType) {
                case 1:
                    eventLog = new StringBuffer(String.valueOf(eventLog)).append("@actor").append(this.actorId)
                            .append("&").toString();
                    Fighter.actorScript = null;
                    break;
                case 2:
                    for (int i = 0; i < activeTriggers.size(); i++) {
                        if (((BonusItem) activeTriggers.elementAt(i)).areaId == number) {
                            activeTriggers.removeElementAt(i);
                            if (eventLog.indexOf(new StringBuffer("@").append(number).append("&").toString()) == -1) {
                                eventLog = new StringBuffer(String.valueOf(eventLog)).append("@").append(number)
                                        .append("&").toString();
                            }
                            break;
                        }
                    }
                    break;
                case 3:
                    startFromEnemies();
                    introScript = null;
                    break;
                case 4:
                    bossActive = false;
                    GraphicsUtil.debugLog("isBattleBossEvent",
                            "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&     " + bossActive);
                    eventLog = new StringBuffer(String.valueOf(eventLog)).append("@boss").append(this.bossNumber)
                            .append("&").toString();
                    Ghost.afterBossScript = null;
                    break;
                default:
                    break;
            }
            System.gc();
            return true;
        }
        return false;
    }


    // 取出事件队列中的下一组事件，没有时返回 null
    private Vector nextEventGroup() {
        if (eventQueue == null) {
            return null;
        }
        Vector group = null;
        int size = eventQueue.size();
        System.out.println("size ======= " + size);
        System.out.println("currentEventVecIndex ======= " + eventIndex);
        if (eventIndex < size) {
            group = (Vector) eventQueue.elementAt(eventIndex);
            eventIndex++;
        }
        return group;
    }


    public static boolean isEventEnded(String paramString) {
        if (eventLog.indexOf(new StringBuffer("@").append(paramString).append("&").toString()) == -1)
            return false;
        return true;
    }


    public static boolean isBonusRemoved(String paramString) {
        if (bonusLog.indexOf(new StringBuffer("@bonus").append(paramString).append("&").toString()) == -1)
            return false;
        return true;
    }


    public static boolean isBoxRemoved(String paramString) {
        if (boxLog.indexOf(new StringBuffer("@box").append(paramString).append("&").toString()) == -1)
            return false;
        return true;
    }


    private static void resetBonusLog() {
        bonusLog = null;
        bonusLog = "\u5df2\u5220\u9664\u9053\u5177";
    }


    private void applyFloats(Packet packet) {
        Screen.inputLocked = true;
        byte type = (byte) packet.amount;

        if (cloudMode) {
            floatActors = new Actor[1];
            switch (type) {
                case 1:
                    for (int i = 0; i < this.floatActors.length; i++) {
                        floatActors[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/l2").append(i).append(".png").toString()));
                    }
                    break;
                case 2:
                    for (int i = 0; i < this.floatActors.length; i++) {
                        floatActors[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/l5").append(i).append(".png").toString()));
                    }
                    break;
            }
            floatActors[0].setPosition(introX, introY);
        } else {
            floatActors = new Actor[2];
            switch (type) {
                case 0:
                    for (int i = 0; i < this.floatActors.length; i++) {
                        floatActors[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/cloud").append(i).append(".png").toString()));
                    }
                    break;
                case 1:
                    for (int i = 0; i < this.floatActors.length; i++) {
                        floatActors[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/l2").append(i).append(".png").toString()));
                    }
                    break;
                case 2:
                    for (int i = 0; i < this.floatActors.length; i++) {
                        floatActors[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/l5").append(i).append(".png").toString()));
                    }
                    break;
            }
        }
        Screen.inputLocked = false;
        release(packet);
        advanceEvents();
    }


    private void applyAllLevels(Packet packet) {
        setAllLevels(hero, packet.amount);
        hero.applyEquipment(hero.equipment);

        WeaponList group = null;
        for (int j = 0; j < hero.equipment.size(); j++) {
            group = (WeaponList) hero.equipment.elementAt(j);
            if (group.id != hero.weaponType)
                continue;
            refreshSelection(group);
        }
        hero.hp = hero.maxLife;
        hero.mp = hero.maxMagic;
        release(packet);
        advanceEvents();
    }


    private void applyWeaponCount(Packet packet) {
        int count = packet.amount;
        for (byte b = 0; b < hero.flags.length; b++) {
            hero.flags[b] = false;
        }
        if (count <= 0) {
            count = 0;
        } else if (count > hero.flags.length) {
            count = hero.flags.length;
        }
        for (byte b = 0; b < count; b++) {
            hero.flags[b] = true;
        }
        release(packet);
        advanceEvents();
    }


    private void applyClearAll(Packet packet) {
        if (packet.flag) {
            for (byte i = 0; i < hero.flags.length; i++) {
                hero.flags[i] = false;
            }
            // 累计所有装备的加成后清空装备
            short total = 0;
            for (byte j = 0; j < hero.equipment.size(); j++) {
                WeaponList group = (WeaponList) hero.equipment.elementAt(j);
                for (byte k = 0; k < group.items.size(); k++) {
                    total = (short) (total + ((Stat) group.items.elementAt(k)).bonus);
                }
            }
            hero.bonusCount = (short) (hero.bonusCount + total);
            hero.equipment.removeAllElements();
            hero.equipment.addElement(createGroup(4));
        }
        release(packet);
        advanceEvents();
    }
}

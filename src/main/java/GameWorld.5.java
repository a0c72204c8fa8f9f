import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Main game world. Acts as the controller: a state machine driving the menu,
 * map, battle, help and purchase screens, and as the view's drawable.
 */
public final class GameWorld implements Drawable {
    public static GameWorld instance;
    private Screen screen;
    /** Current game-world state — the world state machine's state id. */
    public static byte state;
    public static int stageIndex;
    public static int mapIndex;
    // Player character
    public static Fighter hero;
    private Actor[] actors;
    private Npc[] npcs;
    /** animation frame counts, indexed by state. */
    public static byte[][] frameCounts = {{16}, {14}, {14}, {7}, {13}, {12}, {20}};
    private Image panelImage;
    public static Image menuImage;
    private static int tickCount;
    public static String deletedBoxText = "\u5df2\u5220\u9664\u7bb1\u5b50";
    public boolean[] levelUnlocked;
    public static boolean pauseRequested;
    private static boolean confirmReturnMenu;
    private static boolean confirmReturnMap;
    public static Vector itemDrops;
    public static Vector cutsceneObjects;
    /** Living enemy actors around the hero. */
    public static Vector enemies = new Vector<>();
    private String[][] levelInfo;
    public static int selectedLevel;
    public static Image frameImage;
    public static Image arrowImage;
    public static Image buttonImage;
    private static long levelStartTime;
    public static Image cursorImage;
    private static Image helpImage;
    private String[] enchantMessages = {"\u9644\u9b54\u9b54\u6676\u77f3\u6210\u529f\uff01", "\u6ca1\u6709\u9b54\u6676\u77f3\uff01"};
    private byte enchantMessageIndex;
    private byte messageTimer;
    private boolean messageVisible;
    private short messageWidth;
    private short messageOffset;
    private int skillSetIndex = 0;
    private int statIndex;
    public long lastUpdateTime;
    public static String[] menuTexts;
    public static String[] softKeyTexts;
    private byte pauseTab;
    private int menuIndex;
    private boolean settingsOpen;
    private SkillSet currentSkillSet;
    public static String helpPage1;
    public static String helpPage2;
    public static String helpPage3;
    private static String[] scrollLines;
    private static short visibleLineCount;
    public static short scrollIndex;
    private static String[] smsLines;
    private static short smsVisibleLines;
    private static short smsScroll;
    private static String[] confirmLines;
    public static String[] messageLines;
    public static int dialogScroll;
    public static int dialogVisibleLines;
    private static int savedDialogScroll;
    public static byte returnState;
    private int introFrame;
    private int introLength;
    private int lastTargetX;
    private int lastTargetY;
    private int guideFrame;
    private int guideVelX;
    private int guideVelY;
    private int guideX;
    private int guideY;
    private int listTop;
    private int listOffset;
    private int listMode;
    private int listSpeed;
    private int listCursor;
    private int levelChoice;
    private String[] levelNames;
    private boolean scrollingUp;
    private boolean listScrolling;
    private int cutsceneId;
    private int guideOffsetY;
    private boolean cutsceneActive;
    private int fallSpeed;
    private boolean heroExiting;
    private boolean exitPending;
    private int introX;
    private int introY;
    private int introSteps;
    private int bobTimer;
    private boolean bobDown;
    private boolean animPlaying;
    private boolean animDone;
    private int animFrame;
    private Animation[] introAnims;
    private int animIndex;
    private boolean guideVisible;
    private boolean guideWaiting;
    private Vector cutsceneQueue;
    public Script script;
    public int scriptStep;
    boolean waiting;
    long waitStart;
    int waitSeconds;
    private static boolean resumeScriptAfterMessage;

    /** Handles input and animation for the current state, once per frame. */
    public final void tick() {
        tickCount++;
        switch (state) {
            case 0:
                // level selection list
                if (this.introFrame >= this.introLength) {
                    if (!this.listScrolling) {
                        if (Screen.isKeyPressed(4, false, false)) {
                            if (this.listCursor > 1) {
                                this.listCursor--;
                                this.showLevelInfo(this.levelNames[this.listCursor + this.listTop - 1]);
                            } else if (this.listTop > 0) {
                                this.listScrolling = true;
                                this.scrollingUp = true;
                                this.listTop--;
                                this.listMode = 5;
                                this.listOffset -= 52;
                                this.listSpeed = 0;
                            }
                        } else if (Screen.isKeyPressed(8, false, false)) {
                            if (this.listCursor < 4) {
                                this.listCursor++;
                                this.showLevelInfo(this.levelNames[this.listCursor + this.listTop - 1]);
                            } else if (this.listTop < 3) {
                                this.listScrolling = true;
                                this.scrollingUp = false;
                                this.listMode = 5;
                                this.listSpeed = 0;
                            }
                        } else if (Screen.isKeyPressed(64, false, false)) {
                            this.closeLevelSelect();
                            Screen.current.changeState((byte) 1);
                        } else if (Screen.isKeyPressed(48, false, false)) {
                            if (this.levelChoice <= 0) {
                                return;
                            }
                            if (this.levelUnlocked[this.levelChoice - 1]) {
                                hero.entering = true;
                                this.closeLevelSelect();
                                selectedLevel = this.levelChoice;
                                levelStartTime = System.currentTimeMillis();
                                this.startLevel(selectedLevel, this.levelInfo[selectedLevel - 1][0], Integer.parseInt(this.levelInfo[selectedLevel - 1][1]),
                                        Integer.parseInt(this.levelInfo[selectedLevel - 1][2]), Integer.parseInt(this.levelInfo[selectedLevel - 1][3]));
                                this.levelInfo = null;
                            }
                        }
                    }
                    // list scroll animation
                    if (this.listScrolling) {
                        if (this.scrollingUp) {
                            this.listSpeed++;
                            this.listOffset += this.listSpeed;
                            if (this.listOffset >= 18) {
                                this.listOffset = 18;
                                this.listScrolling = false;
                                this.listMode = 4;
                                this.showLevelInfo(this.levelNames[this.listCursor + this.listTop - 1]);
                            }
                        } else {
                            this.listSpeed--;
                            this.listOffset += this.listSpeed;
                            if (this.listOffset <= -34) {
                                this.listOffset = 18;
                                this.listTop++;
                                this.listScrolling = false;
                                this.listMode = 4;
                                this.showLevelInfo(this.levelNames[this.listCursor + this.listTop - 1]);
                            }
                        }
                    }
                    this.levelChoice = this.listCursor + this.listTop;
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
                            this.closePauseMenu();
                        }
                        break;
                    case 2:
                        if (Screen.isKeyPressed(32, false, false)) {
                            this.statIndex = 0;
                            this.pauseTab = 3;
                            break;
                        }
                        if (Screen.isKeyPressed(64, false, false)) {
                            this.closePauseMenu();
                            break;
                        }
                        this.skillSetIndex = cycleIndex(this.skillSetIndex, 0, hero.skillSets.size() - 1);
                        this.currentSkillSet = (SkillSet) hero.skillSets.elementAt(this.skillSetIndex);
                        break;
                    case 3:
                        if (Screen.isKeyPressed(2, false, false)) {
                            this.statIndex++;
                            if (this.statIndex > this.currentSkillSet.stats.size() - 1) {
                                this.statIndex = 0;
                            }
                        } else if (Screen.isKeyPressed(1, false, false)) {
                            this.statIndex--;
                            if (this.statIndex < 0) {
                                this.statIndex = this.currentSkillSet.stats.size() - 1;
                            }
                        } else if (Screen.isKeyPressed(16, false, false)) {
                            this.messageVisible = false;
                            Stat stat;
                            if (this.currentSkillSet != null && !(stat = (Stat) this.currentSkillSet.stats.elementAt(this.statIndex)).maxed) {
                                int step = 8;
                                // spend souls while the key is held, faster the longer it is held
                                while (hero.souls > 0 && (this.screen.isKeyDown(16) || this.screen.isKeyDown(32))) {
                                    int amount;
                                    if ((amount = step >> 3) > stat.capacity - stat.progress) {
                                        amount = stat.capacity - stat.progress;
                                    }
                                    if (hero.souls > amount) {
                                        hero.souls -= amount;
                                    } else {
                                        amount = hero.souls;
                                        hero.souls = 0;
                                    }
                                    stat.progress += amount;
                                    int gained;
                                    if ((gained = stat.checkLevelUp()) != -1) {
                                        if (hero.weaponType == this.currentSkillSet.type || this.currentSkillSet.type == 4) {
                                            hero.applySkillSet(this.currentSkillSet);
                                        }
                                        this.refreshSkillSet(this.currentSkillSet);
                                        hero.statPoints += gained;
                                        break;
                                    }
                                    Screen.refresh();
                                    step++;
                                }
                            }
                        } else if (Screen.isKeyPressed(32, false, false)) {
                            // enchant with a magic crystal
                            if (hero.crystals > 0) {
                                hero.crystals--;
                                ((Stat) this.currentSkillSet.stats.elementAt(this.statIndex)).enchantLevel++;
                                this.enchantMessageIndex = 0;
                                this.messageTimer = 3;
                                this.messageVisible = true;
                                this.messageOffset = 0;
                                this.messageWidth = (short) (Screen.width - 72
                                        + Screen.font.stringWidth(new StringBuffer(String.valueOf(SkillSet.nameOf(this.currentSkillSet.type)))
                                        .append(this.enchantMessages[this.enchantMessageIndex]).toString()));
                                if (hero.weaponType == this.currentSkillSet.type || this.currentSkillSet.type == 4) {
                                    hero.applySkillSet(this.currentSkillSet);
                                }
                            } else {
                                this.enchantMessageIndex = 1;
                                this.messageTimer = 3;
                                this.messageVisible = true;
                                this.messageOffset = 0;
                                this.messageWidth = (short) (Screen.width - 72 + Screen.font.stringWidth(this.enchantMessages[this.enchantMessageIndex]));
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
                                    openHelp();
                                    break;
                                case 2: {
                                    String text = "\u662f\u5426\u8fd4\u56de\u5927\u5730\u56fe\uff1f";
                                    confirmReturnMap = true;
                                    showConfirm(text);
                                    break;
                                }
                                case 3: {
                                    String text = "\u662f\u5426\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
                                    confirmReturnMenu = true;
                                    showConfirm(text);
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
                                resumeMusic();
                            } else {
                                Music.getInstance().stop();
                            }
                        } else if (this.menuIndex == 1) {
                            if (++Music.volume > 3) {
                                Music.volume = 1;
                            }
                            if (GameMidlet.soundOn) {
                                Music.getInstance().applyVolume();
                            }
                        } else if (this.menuIndex == 2) {
                            GameMidlet.autoFire = !GameMidlet.autoFire;
                        } else if (this.menuIndex == 3) {
                            GameMidlet.isOpenCriticalSlow = !GameMidlet.isOpenCriticalSlow;
                            Settings.save("GameMidlet.isOpenCriticalSlow",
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
                            this.currentSkillSet = (SkillSet) hero.skillSets.elementAt(this.skillSetIndex);
                        }
                    } else if (Screen.isKeyPressed(8, false, false)) {
                        this.pauseTab++;
                        if (this.pauseTab > 2) {
                            this.pauseTab = 0;
                        }
                        if (this.pauseTab == 2) {
                            this.skillSetIndex = 0;
                            this.currentSkillSet = (SkillSet) hero.skillSets.elementAt(this.skillSetIndex);
                        }
                    }
                }
                break;
            case 9:
                // purchase menu
                if (Screen.isKeyPressed(64, false, false)) {
                    this.closePurchaseMenu();
                    break;
                }
                if (Screen.isKeyPressed(32, false, false)) {
                    String text = null;
                    if ((Billing.messageCount = (byte) (Billing.price / Billing.pricePerMessage)) <= 0) {
                        Billing.messageCount = 1;
                    }
                    Billing.doubleExp = false;
                    Billing.doubleSouls = false;
                    Billing.levelBoost = false;
                    Billing.extraStones = false;
                    switch (this.menuIndex) {
                        case 0:
                            Billing.doubleExp = true;
                            text = new StringBuffer("\u7ecf\u9a8c\u7ffb\u500d\uff0c\u8d44\u8d39").append(Billing.price)
                                    .append("\u5143\u3002\u9700\u53d1\u9001").append(Billing.messageCount)
                                    .append("\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c")
                                    .append(Billing.sentCount + 1).append("\u6761\u3002&").toString();
                            break;
                        case 1:
                            Billing.doubleSouls = true;
                            text = new StringBuffer("\u7d2b\u9b42\u7ffb\u500d\uff0c\u8d44\u8d39").append(Billing.price)
                                    .append("\u5143\u3002\u9700\u53d1\u9001").append(Billing.messageCount)
                                    .append("\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c")
                                    .append(Billing.sentCount + 1).append("\u6761\u3002&").toString();
                            break;
                        case 2:
                            Billing.levelBoost = true;
                            text = new StringBuffer("\u4eba\u7269\u7b49\u7ea7\u63d0\u53472\u7ea7\uff0c\u8d44\u8d39")
                                    .append(Billing.price).append("\u5143\u3002\u9700\u53d1\u9001").append(Billing.messageCount)
                                    .append("\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c")
                                    .append(Billing.sentCount + 1).append("\u6761\u3002&").toString();
                            break;
                        case 3:
                            Billing.extraStones = true;
                            text = new StringBuffer("\u589e\u52a03\u4e2a\u9b54\u77f3\uff0c\u8d44\u8d39").append(Billing.price)
                                    .append("\u5143\u3002\u9700\u53d1\u9001").append(Billing.messageCount)
                                    .append("\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c")
                                    .append(Billing.sentCount + 1).append("\u6761\u3002&").toString();
                            break;
                        default:
                            break;
                    }
                    Settings.save("systemIndex", new StringBuffer().append(this.menuIndex).toString());
                    showPurchaseDialog(new StringBuffer(String.valueOf(text)).append(Billing.confirmText).toString(), true);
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
                    if (dialogScroll + dialogVisibleLines < confirmLines.length) {
                        dialogScroll++;
                    }
                } else if (Screen.isKeyPressed(32, false, false)) {
                    Screen.chargeLevel = 0;
                    Screen.current.chargeDrain = 0;
                    if (confirmReturnMenu) {
                        closeDialog();
                        confirmReturnMenu = false;
                        this.exitToMainMenu();
                    } else if (confirmReturnMap) {
                        confirmReturnMap = false;
                        MapManager.getInstance().leaveStage(hero);
                        hero.mapX = hero.savedMapX;
                        hero.mapY = hero.savedMapY;
                        this.returnToMap();
                    }
                } else if (Screen.isKeyPressed(64, false, false)) {
                    confirmReturnMenu = false;
                    confirmReturnMap = false;
                    confirmLines = null;
                    closeDialog();
                }
                break;
            case 11:
                // message dialog
                if (Screen.isKeyPressed(1, false, false)) {
                    if (--dialogScroll < 0) {
                        dialogScroll = 0;
                    }
                } else if (Screen.isKeyPressed(2, false, false)) {
                    if (dialogScroll + dialogVisibleLines < messageLines.length) {
                        dialogScroll++;
                    }
                } else if (Screen.isKeyPressed(96, false, false)) {
                    returnState = -1;
                    dialogScroll = savedDialogScroll;
                    messageLines = null;
                    closeDialog();
                    if (resumeScriptAfterMessage) {
                        resumeScriptAfterMessage = false;
                        this.runScript(this.script);
                        this.advanceEvents();
                    }
                }
                break;
            case 13:
                // scrolling text view
                if (Screen.isKeyPressed(64, false, false)) {
                    closeTextView();
                    break;
                }
                if (Screen.isKeyPressed(1, false, false)) {
                    if (--scrollIndex < 0) {
                        scrollIndex = 0;
                    }
                } else if (Screen.isKeyPressed(2, false, false) && scrollIndex + visibleLineCount < scrollLines.length) {
                    scrollIndex++;
                }
                break;
            case 15:
                // help pages
                if (Screen.isKeyPressed(64, false, false)) {
                    helpImage = null;
                    menuTexts = null;
                    softKeyTexts = null;
                    menuTexts = new String[]{"\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                            "\u8fd4\u56de\u5927\u5730\u56fe", "\u8fd4\u56de\u4e3b\u83dc\u5355",
                            "\u58f0\u97f3    \u5173\u95ed", "\u58f0\u97f3    \u5f00\u542f",
                            "\u81ea\u52a8\u8fde\u53d1\u5173\u95ed", "\u81ea\u52a8\u8fde\u53d1\u5f00\u542f",
                            "\u66b4\u51fb\u51cf\u901f\u5173\u95ed", "\u66b4\u51fb\u51cf\u901f\u5f00\u542f",
                            "\u97f3\u91cf    \u4f4e", "\u97f3\u91cf    \u4e2d", "\u97f3\u91cf    \u9ad8"};
                    softKeyTexts = new String[]{"\u786e\u5b9a", "\u8fd4\u56de", "\u5f3a\u5316", "\u9644\u9b54"};
                    state = 5;
                    break;
                }
                if (Screen.isKeyPressed(32, false, false)) {
                    switch (scrollIndex) {
                        case 0:
                            showText(helpPage1);
                            break;
                        case 1:
                            showText(helpPage2);
                            break;
                        case 2:
                            showText(helpPage3);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                scrollIndex = (short) cycleIndex(scrollIndex, 0, 2);
                break;
            case 16:
                if (Screen.isKeyPressed(64, false, false)) {
                    this.exitToMainMenu();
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
                    Music.getInstance().stop();
                    returnState = state;
                    if (Billing.activate) {
                        Billing.sendActivation();
                    } else if (Billing.doubleExp) {
                        Billing.sendDoubleExp();
                    } else if (Billing.doubleSouls) {
                        Billing.sendDoubleSouls();
                    } else if (Billing.revive) {
                        Billing.sendRevive();
                    } else if (Billing.levelBoost) {
                        Billing.sendLevelBoost();
                    } else if (Billing.extraStones) {
                        Billing.sendExtraStones();
                    } else if (Billing.unlockLevel && Billing.sendUnlockLevel()) {
                        Billing.unlockLevel = false;
                    }
                    resumeMusic();
                    if (!Billing.sendSucceeded) {
                        showMessage("\u53d1\u9001\u5931\u8d25!");
                    }
                } else if (Screen.isKeyPressed(64, false, false)) {
                    smsLines = null;
                    Billing.doubleExp = false;
                    Billing.doubleSouls = false;
                    Billing.revive = false;
                    Billing.levelBoost = false;
                    Billing.extraStones = false;
                    returnState = -1;
                    resumeMusic();
                    if (Billing.unlockLevel) {
                        Billing.unlockLevel = false;
                    }
                    Billing.activate = false;
                    closeDialog();
                }
                break;
            default: {
                if (state != 6 && !this.cutsceneActive) {
                    updateGame();
                    if (state == 3) {
                        this.updatePlay();
                    }
                    break;
                }
                // cutscene: intro actor slides in, then bobs up and down
                if (this.actors.length > 0) {
                    if (this.introSteps-- > 0) {
                        this.introX -= 3;
                        this.introY += 3;
                    } else if (this.bobTimer-- > 0) {
                        this.introY += this.bobDown ? 2 : -2;
                    } else {
                        this.bobTimer = 20;
                        this.bobDown = !this.bobDown;
                    }
                    this.actors[0].setPosition(this.introX, this.introY);
                }
                if (this.animPlaying && !this.animDone) {
                    if (this.animFrame < Animation.frameCount(this.introAnims[this.animIndex], 0) - 1) {
                        if ((tickCount & 1) == 0) {
                            this.animFrame++;
                        }
                    } else {
                        this.animIndex++;
                        this.animFrame = 0;
                        if (this.animIndex > 2) {
                            this.animDone = true;
                            this.animPlaying = false;
                            this.animIndex = 0;
                            this.animFrame = 0;
                            this.runScript(this.script);
                            this.advanceEvents();
                        }
                    }
                }
                // guide sprite follows the hero with capped, damped speed
                if (this.guideVisible) {
                    if (this.guideFrame < Animation.frameCount(Fighter.guideAnimation, 0) - 1) {
                        this.guideFrame++;
                    } else {
                        this.guideFrame = 0;
                    }
                    int targetX = hero.posX - 35;
                    int targetY = hero.posY - this.guideOffsetY - 50;
                    if (this.guideX < targetX - 20) {
                        this.guideVelX++;
                    } else if (this.guideX > targetX + 20) {
                        this.guideVelX--;
                    }
                    if (this.guideY < targetY - 10) {
                        this.guideVelY += 2;
                    } else if (this.guideY > targetY + 10) {
                        this.guideVelY -= 2;
                    }
                    if (this.guideVelX > 8) {
                        this.guideVelX = 8;
                    } else if (this.guideVelX < -8) {
                        this.guideVelX = -8;
                    }
                    if (this.guideVelY > 10) {
                        this.guideVelY = 10;
                    } else if (this.guideVelY < -10) {
                        this.guideVelY = -10;
                    }
                    this.guideX += this.guideVelX;
                    this.guideY += this.guideVelY;
                    if (this.guideX > targetX && this.guideVelX > 0) {
                        this.guideX = targetX;
                        this.guideVelX = 0;
                    } else if (this.guideX < targetX && this.guideVelX < 0) {
                        this.guideX = targetX;
                        this.guideVelX = 0;
                    }
                    if (this.lastTargetX == targetX) {
                        if (this.guideVelX > 2) {
                            this.guideVelX -= 2;
                        } else if (this.guideVelX < -2) {
                            this.guideVelX += 2;
                        }
                    }
                    this.lastTargetX = targetX;
                    if (this.guideY > targetY && this.guideVelY > 0) {
                        this.guideY = targetY;
                        this.guideVelY = 0;
                    } else if (this.guideY < targetY && this.guideVelY < 0) {
                        this.guideY = targetY;
                        this.guideVelY = 0;
                    }
                    if (this.lastTargetY == targetY) {
                        if (this.guideVelY > 2) {
                            this.guideVelY--;
                        } else if (this.guideVelY < -2) {
                            this.guideVelY++;
                        }
                    }
                    this.lastTargetY = targetY;
                    if (this.guideX == targetX && this.guideY == targetY && this.guideWaiting) {
                        this.guideWaiting = false;
                        this.runScript(this.script);
                        this.advanceEvents();
                    }
                }
                // timed wait in the script
                if (this.waiting && (System.currentTimeMillis() - this.waitStart) / 1000L >= this.waitSeconds) {
                    this.waiting = false;
                    Screen.inputBlocked = false;
                    this.runScript(this.script);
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
                        this.cutsceneActive = false;
                        this.exitPending = false;
                        this.runScript(this.script);
                        this.advanceEvents();
                        this.endCutscene();
                        this.returnToMap();
                    }
                }
                // skip the cutscene
                if (Screen.isKeyPressed(128, false, false) && this.cutsceneId != 0) {
                    this.cutsceneActive = false;
                    Fighter.effects = null;
                    cutsceneObjects = null;
                    this.cutsceneQueue = null;
                    this.endCutscene();
                    this.returnToMap();
                }
                if (state == 3) {
                    this.updatePlay();
                }
                break;
            }
        }
    }
}

import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameWorld implements GameScene {
    public static byte state;
    public static int cameraX;
    public static int cameraY;
    public static int mapWidth;
    public static int mapHeight;
    public static Fighter hero;
    private MapObject[] mapObjects;
    private Npc[] npcs;
    public static byte[][] frameCounts = {{16}, {14}, {14}, {7}, {13}, {12}, {20}};
    private Image backgroundImage;
    public static Image hudImage;
    public static String deletedBoxText = "\u5df2\u5220\u9664\u7bb1\u5b50";
    public boolean[] flags;
    public static boolean menuOpen;
    private static boolean bossActive;
    public static Vector effects;
    private short scrollOffset;
    private short scrollLimit;
    public static int stage;
    public static Image menuImage;
    private static String[] pendingLines;
    public static Image arrowImage;
    public static Image cursorImage;
    public long startTime;
    private byte dropTimer;
    public static String[] menuItems;
    public static String[] optionItems;
    public static String label;
    public static String title;
    public static short selectedIndex;
    public static String[] helpLines;
    public static int bonusCount;
    public static int dialogIndex;
    private static int pageOffset;
    private String headName;
    private String[] headLines;
    private Image headIcon;
    private int lineScroll;
    private int headHeight;
    private int lineCursor;
    private int talkVisibleCount;
    private boolean cloudMode;
    private boolean fadeIn;
    private boolean busy;
    private boolean ready2;
    private boolean confirmed;
    private static Vector pendingRemovals = new Vector<>();
    public Entity currentEvent;
    private int targetX2;
    private int targetY;
    public boolean skillCasting;
    private int animFrame;
    private boolean animating;
    private AniData animFile;
    private int animStep;
    private int animSpeedA;
    private int animSpeedB;
    private boolean animRunning;
    private AniData effectSprite2;
    private int bossX;
    private int bossY;
    private int bossW;
    private int bossH;
    private int bossSpeed;
    private int bossStep;
    private boolean bossActive2;
    public int actionCode;
    public boolean cameraLocked;
    boolean dirty;
    long lastTick;
    int spawnCount;
    private boolean overlayVisible;
    private static boolean soundOn2;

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
            resetFrame();
            Screen.needsRedraw = false;
            if (event == null) {
                continue;
            }
            event.handled = true;
            switch (event.type) {
                case 38: {
                    this.applyEventState((Packet)event);
                    continue;
                }
                case 30: {
                    final Packet currentEvent8 = (Packet)event;
                    this.currentEvent = currentEvent8;
                    this.animStep = 0;
                    this.animSpeedA = currentEvent8.amount;
                    this.animSpeedB = currentEvent8.min;
                    final String text = currentEvent8.text;
                    this.animFile = new AniData(text);
                    this.animRunning = true;
                    continue;
                }
                case 31: {
                    final Packet currentEvent9 = (Packet)event;
                    this.currentEvent = currentEvent9;
                    this.bossStep = 0;
                    this.bossX = currentEvent9.amount;
                    this.bossY = currentEvent9.min;
                    this.bossW = currentEvent9.max;
                    this.bossH = currentEvent9.step;
                    this.bossSpeed = currentEvent9.extra;
                    final String text2 = currentEvent9.text;
                    this.effectSprite2 = new AniData(text2);
                    this.bossActive2 = true;
                    continue;
                }
                case 13: {
                    final Packet currentEvent10 = (Packet)event;
                    this.currentEvent = currentEvent10;
                    this.fadeIn = currentEvent10.flag;
                    continue;
                }
                case 33: {
                    final Packet packet6 = (Packet)event;
                    this.actionCode = packet6.amount;
                    this.cameraLocked = true;
                    this.release(packet6);
                    this.advanceEvents();
                    continue;
                }
                case 6: {
                    final Packet currentEvent11 = (Packet)event;
                    this.currentEvent = currentEvent11;
                    final int amount12 = currentEvent11.amount;
                    final boolean flag2 = currentEvent11.flag;
                    if (flag2) {
                        this.hero.setTimedStun(flag2, amount12);
                        continue;
                    }
                    this.release(this.currentEvent);
                    this.advanceEvents();
                    continue;
                }
                case 3: {
                    final Packet currentEvent12 = (Packet)event;
                    this.currentEvent = currentEvent12;
                    final int amount13 = currentEvent12.amount;
                    final int min = currentEvent12.min;
                    final int max = currentEvent12.max;
                    final int step = currentEvent12.step;
                    final String text3 = currentEvent12.text;
                    this.release(currentEvent12);
                    this.advanceEvents();
                    this.loadPhase(step, text3, amount13, min, max);
                    continue;
                }
                case 5: {
                    final Packet packet7 = (Packet)event;
                    this.currentEvent = packet7;
                    final int amount14 = packet7.amount;
                    this.hero.reactToHit(true, amount14);
                    continue;
                }
                case 4: {
                    final Packet packet8 = (Packet)event;
                    this.currentEvent = packet8;
                    final int min2 = packet8.min;
                    final int max2 = packet8.max;
                    this.hero.setAutoMove(true, min2, max2);
                    continue;
                }
                case 19: {
                    final Packet packet9 = (Packet)event;
                    this.currentEvent = packet9;
                    final int amount15 = packet9.amount;
                    if (amount15 == 1 || amount15 == 5 || amount15 == 6) {
                        this.hero.reactToEffect(amount15);
                        continue;
                    }
                    this.release(this.currentEvent);
                    this.advanceEvents();
                    continue;
                }
                case 43: {
                    final Packet packet10 = (Packet)event;
                    final int min3 = packet10.min;
                    final int max3 = packet10.max;
                    this.hero.setPosition(min3, max3);
                    this.release(packet10);
                    this.advanceEvents();
                    continue;
                }
                case 20: {
                    final Packet currentEvent13 = (Packet)event;
                    this.currentEvent = currentEvent13;
                    final byte amount16 = (byte)currentEvent13.amount;
                    final int min4 = currentEvent13.min;
                    final boolean flag3 = currentEvent13.flag;
                    ScreenTransition.start(flag3, amount16, min4);
                    continue;
                }
                case 24: {
                    final Packet packet11 = (Packet)event;
                    final int amount17 = packet11.amount;
                    Fighter.moveSpeed = amount17;
                    this.release(packet11);
                    this.advanceEvents();
                    continue;
                }
                case 21: {
                    final Packet packet12 = (Packet)event;
                    Screen.needsRedraw = true;
                    final int amount18 = packet12.amount;
                    final int min4 = packet12.min;
                    final int pageOffset2 = GameWorld.pageOffset;
                    int n3;
                    if (pageOffset2 + 5 > 79) {
                        n3 = 79;
                    }
                    else {
                        n3 = GameWorld.pageOffset + 5;
                    }
                    final int n4 = n3;
                    final int step2 = packet12.step;
                    final int extra2 = packet12.extra;
                    final int index = packet12.index;
                    final Ghost layer = this.getOrAddLayer(amount18, min4, step2, extra2);
                    layer.speed = index;
                    // stats scale with the stage level, capped at table entry 79
                    final int n5 = Enemy.widthTable[n4] * 15 / 10 << 1;
                    final int n6 = Enemy.yOffsetTable[n4] * 15 / 10;
                    final int n7 = Enemy.heightTable[n4] * 15 / 10 * 10 / 2;
                    final int n8 = getTierIndex(n4) * 15 / 10 * 5;
                    EffectFactory.getInstance().attach(layer, min4, Enemy.labels[min4]);
                    layer.attackPower = n5;
                    layer.defense = n6;
                    layer.hp = n7;
                    layer.maxHp = n7;
                    layer.expValue = n8;
                    layer.attacking = false;
                    layer.visible = false;
                    if (layer.kind == 90) {
                        layer.visible = true;
                    }
                    this.release(packet12);
                    this.advanceEvents();
                    continue;
                }
                case 22: {
                    final Packet packet13 = (Packet)event;
                    final int amount19 = packet13.amount;
                    this.removeLayer(amount19);
                    this.release(packet13);
                    this.advanceEvents();
                    continue;
                }
                case 2: {
                    final KeyValueItem currentEvent14 = (KeyValueItem)event;
                    this.currentEvent = currentEvent14;
                    final String key = currentEvent14.key;
                    final String value = currentEvent14.value;
                    Enemy.paused = true;
                    pushState(state);
                    Screen.needsRedraw = true;
                    if (!this.hero.fireHeld) {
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
                    final Packet packet14 = (Packet)event;
                    final int amount20 = packet14.amount;
                    Screen.needsRedraw = true;
                    this.dirty = true;
                    this.spawnCount = amount20;
                    this.lastTick = System.currentTimeMillis();
                    this.currentEvent = packet14;
                    continue;
                }
                case 1000: {
                    final Packet currentEvent15 = (Packet)event;
                    final boolean flag4 = currentEvent15.flag;
                    GraphicsUtil.debugLog("isGotoBigMap", new StringBuffer().append(flag4).toString());
                    this.release(currentEvent15);
                    this.advanceEvents();
                    SaveManager.getInstance().saveGame(this.hero);
                    if (flag4) {
                        this.hero.canAct = false;
                        this.showBigMap();
                        continue;
                    }
                    continue;
                }
                case 10000: {
                    final Packet packet35 = (Packet)event;
                    this.setStage(++GameWorld.stage);
                    this.release(packet35);
                    this.advanceEvents();
                    SaveManager.getInstance().saveGame(this.hero);
                    this.hero.canAct = false;
                    this.showBigMap();
                    continue;
                }
                case 7: {
                    final Packet currentEvent16 = (Packet)event;
                    this.currentEvent = currentEvent16;
                    Screen.needsRedraw = true;
                    Enemy.paused = true;
                    final int min5 = currentEvent16.min;
                    final int max5 = currentEvent16.max;
                    this.targetX2 = min5;
                    this.targetY = max5;
                    GameWorld.pendingRemovals.removeAllElements();
                    state = 7;
                    continue;
                }
                case 8: {
                    final Packet currentEvent17 = (Packet)event;
                    final boolean flag5 = currentEvent17.flag;
                    if (flag5) {
                        this.currentEvent = currentEvent17;
                        Screen.needsRedraw = true;
                        Enemy.paused = true;
                        GameWorld.pendingRemovals.removeAllElements();
                        state = 8;
                        continue;
                    }
                    this.release(currentEvent17);
                    this.advanceEvents();
                    continue;
                }
                case 9: {
                    this.applyFloats((Packet)event);
                    continue;
                }
                case 32: {
                    final Packet packet15 = (Packet)event;
                    final int amount21 = packet15.amount;
                    final Ghost layer2 = this.findLayer(amount21);
                    if (layer2 != null) {
                        if (!layer2.attacking) {
                            layer2.hitCount2 = 0;
                            layer2.attacking = true;
                            layer2.visible = true;
                            switch (layer2.kind) {
                                case 1: {
                                    layer2.stateStartTime = System.currentTimeMillis();
                                    layer2.phase = 0;
                                    layer2.state = 1;
                                    final byte attackType = 5;
                                    Ghost.attackType = attackType;
                                    layer2.updateStanding();
                                    final byte[] array2 = { 2, 5, 6 };
                                    Ghost.attackTable = array2;
                                    break;
                                }
                                case 2: {
                                    layer2.state = 0;
                                    layer2.phase = 0;
                                    break;
                                }
                                case 3: {
                                    layer2.state = 0;
                                    layer2.phase = 0;
                                    final byte[] array3 = { 4, 5 };
                                    Ghost.attackTable = array3;
                                    break;
                                }
                                case 4: {
                                    layer2.state = 1;
                                    layer2.phase = 0;
                                    break;
                                }
                                case 6: {
                                    layer2.state = 1;
                                    layer2.homeX = layer2.savedX;
                                    layer2.homeY = layer2.savedY;
                                    break;
                                }
                                case 7: {
                                    layer2.homeX = layer2.savedX;
                                    layer2.homeY = layer2.savedY;
                                    break;
                                }
                            }
                        }
                        GameWorld.bossActive = true;
                    }
                    else if (amount21 == 100) {
                        GameWorld.bossActive = true;
                    }
                    this.release(packet15);
                    this.advanceEvents();
                    continue;
                }
                case 39: {
                    final Packet packet16 = (Packet)event;
                    final boolean flag6 = packet16.flag;
                    this.hero.attacking = flag6;
                    this.release(packet16);
                    this.advanceEvents();
                    continue;
                }
                case 47: {
                    final Packet packet17 = (Packet)event;
                    final boolean flag7 = packet17.flag;
                    if (flag7 && GameWorld.pendingLines != null) {
                        this.scrollOffset = 0;
                        this.scrollLimit = (short)(GameWorld.pendingLines.length * Screen.lineHeight);
                        GraphicsUtil.debugLog("gotoGameOver", "   gotoGameOver");
                        state = 16;
                    }
                    this.release(packet17);
                    this.advanceEvents();
                    continue;
                }
                case 11: {
                    final Packet currentEvent18 = (Packet)event;
                    this.currentEvent = currentEvent18;
                    Screen.needsRedraw = true;
                    final boolean flag8 = currentEvent18.flag;
                    this.busy = flag8;
                    if (!flag8 || !this.cloudMode) {
                        this.release(this.currentEvent);
                        this.advanceEvents();
                        continue;
                    }
                    continue;
                }
                case 12: {
                    final Packet currentEvent19 = (Packet)event;
                    this.currentEvent = currentEvent19;
                    Screen.needsRedraw = true;
                    final boolean flag9 = currentEvent19.flag;
                    this.ready2 = flag9;
                    this.confirmed = flag9;
                    if (!flag9 || !this.cloudMode) {
                        this.release(this.currentEvent);
                        this.advanceEvents();
                        continue;
                    }
                    continue;
                }
                case 25: {
                    final Packet packet18 = (Packet)event;
                    final int min6 = packet18.min;
                    final int max6 = packet18.max;
                    final Enemy layer3 = this.findLayer(min6);
                    if (layer3 != null) {
                        if (max6 == 3) {
                            layer3.facingLeft = false;
                        }
                        else if (max6 == 4) {
                            layer3.facingLeft = true;
                        }
                    }
                    this.release(packet18);
                    this.advanceEvents();
                    continue;
                }
                case 18: {
                    final Packet currentEvent20 = (Packet)event;
                    this.currentEvent = currentEvent20;
                    final int amount22 = currentEvent20.amount;
                    this.hero.startCharging(amount22);
                    continue;
                }
                case 27: {
                    final Packet currentEvent21 = (Packet)event;
                    this.currentEvent = currentEvent21;
                    final int amount23 = currentEvent21.amount;
                    final int min7 = currentEvent21.min;
                    final int max7 = currentEvent21.max;
                    final int step3 = currentEvent21.step;
                    this.hero.setEffect(amount23, min7, max7, step3);
                    continue;
                }
                case 44: {
                    final Packet packet19 = (Packet)event;
                    final boolean flag10 = packet19.flag;
                    this.hero.setFireHeld(flag10);
                    this.release(packet19);
                    this.advanceEvents();
                    continue;
                }
                case 28: {
                    final Packet packet20 = (Packet)event;
                    final int amount24 = packet20.amount;
                    this.hero.setAction(amount24);
                    GraphicsUtil.debugLog("action =-=============== ", new StringBuffer("77777777777777777777&&&&&&&&&&&").append(amount24).toString());
                    this.release(packet20);
                    this.advanceEvents();
                    continue;
                }
                case 14: {
                    final Packet packet21 = (Packet)event;
                    Screen.needsRedraw = true;
                    if (packet21.flag) {
                        this.hero.setActionFrame(3, 0);
                    }
                    this.release(packet21);
                    this.advanceEvents();
                    continue;
                }
                case 23: {
                    final Packet packet22 = (Packet)event;
                    Screen.needsRedraw = true;
                    final int min8 = packet22.min;
                    final int max8 = packet22.max;
                    final Enemy layer4 = this.findLayer(min8);
                    if (layer4 != null) {
                        layer4.setState(max8);
                    }
                    this.release(packet22);
                    this.advanceEvents();
                    continue;
                }
                case 15: {
                    final Packet currentEvent22 = (Packet)event;
                    this.currentEvent = currentEvent22;
                    Screen.needsRedraw = true;
                    final boolean flag11 = currentEvent22.flag;
                    if (flag11 && !this.hero.skillHeld) {
                        this.skillCasting = true;
                        this.hero.castFrontSkill();
                        continue;
                    }
                    this.release(this.currentEvent);
                    this.advanceEvents();
                    continue;
                }
                case 16: {
                    final Packet currentEvent23 = (Packet)event;
                    this.currentEvent = currentEvent23;
                    Screen.needsRedraw = true;
                    final boolean flag12 = currentEvent23.flag;
                    if (flag12 && !this.hero.skillHeld) {
                        this.skillCasting = true;
                        this.hero.castBackSkill();
                        continue;
                    }
                    this.release(this.currentEvent);
                    this.advanceEvents();
                    continue;
                }
                case 48: {
                    final Packet packet23 = (Packet)event;
                    final int amount25 = packet23.amount;
                    this.hero.setLevel(amount25);
                    this.release(packet23);
                    this.advanceEvents();
                    continue;
                }
                case 17: {
                    final Packet packet24 = (Packet)event;
                    Screen.needsRedraw = true;
                    final byte b2 = (byte)packet24.amount;
                    if (b2 <= this.hero.flags.length - 1) {
                        this.setAndLoad(this.hero, b2);
                    }
                    this.release(packet24);
                    this.advanceEvents();
                    continue;
                }
                case 49: {
                    final Packet packet25 = (Packet)event;
                    final int amount26 = packet25.amount;
                    this.hero.exp = amount26;
                    this.hero.totalExp = amount26;
                    this.hero.expGain = 0;
                    this.hero.expTimer = 0;
                    this.hero.expStep = 0;
                    this.release(packet25);
                    this.advanceEvents();
                    continue;
                }
                case 50: {
                    final Packet packet26 = (Packet)event;
                    final int amount27 = packet26.amount;
                    this.hero.exp += amount27;
                    this.hero.totalExp += amount27;
                    this.release(packet26);
                    this.advanceEvents();
                    continue;
                }
                case 29: {
                    final Packet packet = (Packet)event;
                    final int amount = packet.amount;
                    final int min = packet.min;
                    final int max = packet.max;
                    final Ghost layer5 = this.findLayer(amount);
                    Screen.needsRedraw = true;
                    layer5.moving = true;
                    layer5.lockedTarget = packet;
                    layer5.targetX = min;
                    layer5.targetY = max;
                    continue;
                }
                case 42: {
                    final Packet packet29 = (Packet)event;
                    final int amount2 = packet29.amount;
                    this.hero.weaponType = (byte)amount2;
                    this.hero.equipment.insertElementAt(createEquipItem(amount2), this.hero.equipment.size() - 1 < 0 ? 0 : this.hero.equipment.size() - 1);
                    this.hero.flags[this.hero.weaponType] = true;
                    this.loadMenu(this.hero);
                    this.hero.hp = this.hero.maxLife;
                    this.hero.mp = this.hero.maxMagic;
                    this.release(packet29);
                    this.advanceEvents();
                    continue;
                }
                case 51: {
                    final Packet packet27 = (Packet)event;
                    this.currentEvent = packet27;
                    final String text4 = packet27.text;
                    GameWorld.soundOn2 = true;
                    System.out.println(new StringBuffer("str ========== ").append(text4).toString());
                    showNotice(text4);
                    continue;
                }
                case 35: {
                    final Packet currentEvent24 = (Packet)event;
                    final boolean flag13 = currentEvent24.flag;
                    this.hero.canAct = flag13;
                    this.release(currentEvent24);
                    this.advanceEvents();
                    continue;
                }
                case 46: {
                    final Packet packet30 = (Packet)event;
                    final boolean flag14 = packet30.flag;
                    this.hero.skillHeld = flag14;
                    this.release(packet30);
                    this.advanceEvents();
                    continue;
                }
                case 41: {
                    this.applyClearAll((Packet)event);
                    continue;
                }
                case 40: {
                    this.applySlotCount((Packet)event);
                    continue;
                }
                case 26: {
                    final Packet currentEvent25 = (Packet)event;
                    this.currentEvent = currentEvent25;
                    final boolean flag15 = currentEvent25.flag;
                    if (flag15) {
                        Screen.needsRedraw = true;
                        this.animating = true;
                        if (Effect.specialFrames == null) {
                            Effect.specialFrames = new AniData("/main/animation13.ani");
                        }
                        this.animFrame = 0;
                        continue;
                    }
                    this.release(this.currentEvent);
                    this.advanceEvents();
                    continue;
                }
                case 45: {
                    final Packet packet31 = (Packet)event;
                    this.overlayVisible = packet31.flag;
                    if (this.overlayVisible) {
                        this.dropTimer = 0;
                    }
                    this.release(packet31);
                    this.advanceEvents();
                    continue;
                }
                case 36: {
                    final Packet packet32 = (Packet)event;
                    final int amount28 = packet32.amount;
                    this.setStage(amount28);
                    this.release(packet32);
                    this.advanceEvents();
                    SaveManager.getInstance().saveGame(this.hero);
                    continue;
                }
                case 10: {
                    final Packet packet33 = (Packet)event;
                    Screen.needsRedraw = true;
                    final int amount29 = packet33.amount;
                    if (amount29 == 3) {
                        this.hero.setFacingLeft(true);
                        this.hero.posX += 20;
                        this.hero.frame = 0;
                    }
                    else if (amount29 == 4) {
                        this.hero.setFacingLeft(false);
                        this.hero.posX -= 20;
                        this.hero.frame = 0;
                    }
                    this.release(packet33);
                    this.advanceEvents();
                    continue;
                }
                case 37: {
                    final Packet packet34 = (Packet)event;
                    int amount30 = packet34.amount;
                    if (amount30 != -1) {
                        if (amount30 > this.flags.length) {
                            amount30 = this.flags.length;
                        }
                        int n14 = amount30 - 1;
                        if (n14 < 0) {
                            n14 = 0;
                        }
                        if (this.flags[n14]) {
                            this.flags[n14] = false;
                        }
                    }
                    this.release(packet34);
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
            if (entity == this.currentEvent) {
                this.currentEvent = null;
            }
        }
    }
}

import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameWorld implements Drawable {
    public static byte state;
    public static int cameraX;
    public static Fighter hero;
    private Actor[] actors2;
    // 已结束事件记录，每项格式为 "@编号&"
    public static String eventLog = "\u5df2\u7ed3\u675f\u4e8b\u4ef6";
    // 已删除道具记录，每项格式为 "@bonus编号&"
    public static String bonusLog = "\u5df2\u5220\u9664\u9053\u5177";
    // 已删除箱子记录，每项格式为 "@box编号&"
    public static String label = "\u5df2\u5220\u9664\u7bb1\u5b50";
    public boolean[] flags;
    public static boolean paused;
    private static boolean bossActive;
    public static Vector activeTriggers;
    public static Vector introScript;
    public static Image iconImage;
    public static byte flickerPeriod;
    private boolean cloudMode;
    private int canvasWidth;
    private int posY;
    private int eventKind;
    private Vector eventQueue;
    private Vector currentEvents;
    private int eventIndex;
    private int actorNumber;
    private int eventNumber;
    private int bossNumber;
    public boolean sceneStarted;
    public boolean uiEnabled;
    boolean needsRedraw;

    public final boolean advanceEvents() {
        if (this.currentEvents == null) {
            this.currentEvents = nextEventGroup();
            beginEvents(this.currentEvents);
            return true;
        }
        // 当前事件组中的事件是否均已结束
        boolean groupDone;
        Vector events = this.currentEvents;
        if (events != null) {
            groupDone = true;
            for (int i = 0; i < events.size(); i++) {
                if (((GameEvent) events.elementAt(i)).running) {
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
                beginEvents(this.currentEvents);
                return true;
            }
            paused = false;
            if (state != 16) {
                finishEventScene();
            }
            int number = this.eventNumber;
            this.currentEvents = null;
            this.eventQueue = null;
            switch (this.eventKind) {
                case 1:
                    eventLog = new StringBuffer(String.valueOf(eventLog)).append("@actor").append(this.actorNumber)
                            .append("&").toString();
                    Fighter.enemies = null;
                    break;
                case 2:
                    for (int i = 0; i < activeTriggers.size(); i++) {
                        if (((BonusItem) activeTriggers.elementAt(i)).level == number) {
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
                    startFromArchive();
                    introScript = null;
                    break;
                case 4:
                    bossActive = false;
                    GraphicsUtil.debugLog("isBattleBossEvent",
                            "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&     " + bossActive);
                    eventLog = new StringBuffer(String.valueOf(eventLog)).append("@boss").append(this.bossNumber)
                            .append("&").toString();
                    Ghost.effects = null;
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
        if (label.indexOf(new StringBuffer("@box").append(paramString).append("&").toString()) == -1)
            return false;
        return true;
    }

    private static void resetBonusLog() {
        bonusLog = null;
        bonusLog = "\u5df2\u5220\u9664\u9053\u5177";
    }

    private void applyFloats(Packet paramPacket) {
        Screen.loading = true;
        byte type = (byte) paramPacket.amount;

        if (cloudMode) {
            actors2 = new Actor[1];
            switch (type) {
                case 1:
                    for (int i = 0; i < this.actors2.length; i++) {
                        actors2[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/l2").append(i).append(".png").toString()));
                    }
                    break;
                case 2:
                    for (int i = 0; i < this.actors2.length; i++) {
                        actors2[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/l5").append(i).append(".png").toString()));
                    }
                    break;
            }
            actors2[0].setPosition(canvasWidth, posY);
        } else {
            actors2 = new Actor[2];
            switch (type) {
                case 0:
                    for (int i = 0; i < this.actors2.length; i++) {
                        actors2[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/cloud").append(i).append(".png").toString()));
                    }
                    break;
                case 1:
                    for (int i = 0; i < this.actors2.length; i++) {
                        actors2[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/l2").append(i).append(".png").toString()));
                    }
                    break;
                case 2:
                    for (int i = 0; i < this.actors2.length; i++) {
                        actors2[i] = new Actor(type, GraphicsUtil.loadImage(new StringBuffer().append("/floats/l5").append(i).append(".png").toString()));
                    }
                    break;
            }
        }
        Screen.loading = false;
        release((GameEvent) paramPacket);
        advanceEvents();
    }

    private void applyEventState(Packet paramPacket) {
        int i = paramPacket.amount;
        setHeroLevel(hero, i);
        hero.applyEquipment(hero.equipment);

        WeaponList localWeaponList = null;
        for (int j = 0; j < hero.equipment.size(); j++) {
            localWeaponList = (WeaponList) hero.equipment.elementAt(j);
            if (localWeaponList.id != hero.weaponType)
                continue;
            refreshSelection(localWeaponList);
        }
        hero.hp = hero.maxLife;
        hero.mp = hero.maxMagic;
        release((GameEvent) paramPacket);
        advanceEvents();
    }

    private void applySlotCount(Packet paramPacket) {
        int i = paramPacket.amount;
        for (byte b = 0; b < hero.flags.length; b++) {
            hero.flags[b] = false;
        }
        if (i <= 0) {
            i = 0;
        } else if (i > hero.flags.length) {
            i = hero.flags.length;
        }
        for (byte b = 0; b < i; b++) {
            hero.flags[b] = true;
        }
        release((GameEvent) paramPacket);
        advanceEvents();
    }

    private void applyClearAll(Packet paramPacket) {
        boolean bl;
        if ((bl = paramPacket.flag) == true) {
            for (byte b6 = 0; b6 < hero.flags.length; b6++) {
                hero.flags[b6] = false;
            }
            // 累计所有装备的加成后清空装备
            short s = 0;
            for (byte b7 = 0; b7 < hero.equipment.size(); b7++) {
                WeaponList weaponList1 = (WeaponList) hero.equipment.elementAt(b7);
                for (byte b8 = 0; b8 < weaponList1.items.size(); b8++) {
                    s = (short) (s + ((Stat) weaponList1.items.elementAt(b8)).bonus);
                }
            }
            hero.bonusCount = (short) (hero.bonusCount + s);
            hero.equipment.removeAllElements();
            hero.equipment.addElement(createItem(4));
        }
        release((GameEvent) paramPacket);
        advanceEvents();
    }
}

/*
 * Holds one bonus entry: the constructor passes 1 to Entity, copies the given area id and the x,
 * y, width and height into a new Bounds, creates an empty entry list and marks the item ready.
 */
import java.util.Vector;

/**
 * BonusItem - 加成条目
 */
public final class BonusItem extends Entity {

    /** 加成等级 */
    int areaId;
    /** 是否就绪(显示) */
    boolean ready;
    /** 加成条目列表 */
    Vector entries;
    Bounds bounds;


    public BonusItem(short kind, int areaId, int x, int y, int width, int height, short direction, boolean flag) {
        super((short) 1);
        this.entries = new Vector();
        this.bounds = new Bounds();
        this.areaId = areaId;
        this.bounds.x = x;
        this.bounds.y = y;
        this.bounds.width = width;
        this.bounds.height = height;
        this.ready = true;
    }


}

/**
 * Cell - 格子数据
 */
public final class Cell {

    /** 砖块类型ID */
    public short tileId;
    /** 所在行 */
    public byte row;
    /** 所在列 */
    public byte col;
}

public final class SpriteData
{
  public byte kind;
  public int posX;
  public int posY;
  public short code;
  public byte extentX;
  public byte extentY;
  public int valueA;
  public int valueB;
}

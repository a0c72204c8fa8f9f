/**
 * Plain data holder for one sprite part's source position, tile id, flip bytes and size.
 */
public final class SpriteData
{
  public byte kind;
  public int srcX;
  public int srcY;
  public short tileId;
  public byte flipX;
  public byte flipY;
  public int width;
  public int height;
}

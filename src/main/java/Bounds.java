/**
 * Mutable integer rectangle with optional damageType and type tags, moved in place by setPosition
 * or translate. The centre getters add half the size by right shift: x 10 with width 15 gives 17.
 * placeFootBox makes a 15 by 8 box resting on bottom, 3 pixels beside centerX: centerX 100, bottom
 * 50 gives x 82 facing left or 103 otherwise, and y 42.
 */
public final class Bounds
{
  public int damageType;
  public int x;
  public int y;
  public int width;
  public int height;
  public byte type;
  
  public Bounds() {}
  
  public Bounds(int damageType, int bx, int by, int bw, int bh) {
	    this.damageType = damageType;
	    this.x = bx;
	    this.y = by;
	    this.width = bw;
	    this.height = bh;
	  }
  
  public Bounds(int bx, int by, int bw, int bh)
  {
    this.x = bx;
    this.y = by;
    this.width = bw;
    this.height = bh;
  }
  
  public final void setPosition(int newX, int newY) {
    this.x = newX;
    this.y = newY;
  }
  
  public final void translate(int dx, int dy) {
    this.x += dx;
    this.y += dy;
  }
  
  public final int getCenterX() {
    return this.x + (this.width >> 1);
  }
  
  public final int getCenterY() {
    return this.y + (this.height >> 1);
  }
  
  public final void placeFootBox(int centerX, int bottom, boolean facingLeft) {
    this.width = 15;
    this.height = 8;
    this.x = (facingLeft ? centerX - this.width - 3 : centerX+3);
    this.y = bottom - this.height;
  }
}

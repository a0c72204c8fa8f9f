/*
 * Plain mutable holder pairing an LCDUI Image with a byte and a String.
 */
import javax.microedition.lcdui.Image;

public final class ImageSlot
{
  public byte kind;
  /**
   * Starts null and kind starts at zero, because no constructor sets them.
   */
  public Image image;
  public String name;
}

/*
 * Static helpers for a MIDP game: they turn key codes into input bit flags, make random numbers,
 * load text and images from the jar, and test and measure overlap between boxes. They also draw
 * sprite-sheet frames, tile fills and text wrapping, and look up table-based sine and cosine.
 * Drawing helpers that change the clip call resetClip afterwards so the full Screen area is
 * clipped again. Debug output and debug rectangles only appear while Screen.debugMode is set, and
 * debug rectangles are placed relative to the GameWorld camera.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
   private static final Random random = new Random();
   /**
    * Indexed by an angle in degrees through sinDegrees, which reduces the angle with % 360 before
    * the lookup.
    */
   private static final short[] sinTable = new short[]{0,
           4, 8, 13, 17, 22, 26, 31, 35, 40,
           44, 48, 53, 57, 61, 66, 70, 74, 79, 83,
           87, 91, 95, 100, 104, 108, 112, 116, 120, 124,
           128, 131, 135, 139, 143, 146, 150, 154, 157, 161,
           164, 167, 171, 174, 177, 181, 184, 187, 190, 193,
           196, 198, 201, 204, 207, 209, 212, 214, 217, 219,
           221, 223, 226, 228, 230, 232, 233, 235, 237, 238,
           240, 242, 243, 244, 246, 247, 248, 249, 250, 251,
           252, 252, 253, 254, 254, 255, 255, 255, 255, 255,
           256, 255, 255, 255, 255, 255, 254, 254, 253, 252,
           252, 251, 250, 249, 248, 247, 246, 244, 243, 242,
           240, 238, 237, 235, 233, 232, 230, 228, 226, 223,
           221, 219, 217, 214, 212, 209, 207, 204, 201, 198,
           196, 193, 190, 187, 184, 181, 177, 174, 171, 167,
           164, 161, 157, 154, 150, 146, 143, 139, 135, 131,
           128, 124, 120, 116, 112, 108, 104, 100, 95, 91,
           87, 83, 79, 74, 70, 66, 61, 57, 53, 48,
           44, 40, 35, 31, 26, 22, 17, 13, 8, 4,
           -1, -5, -9, -14, -18, -23, -27, -32, -36, -41,
           -45, -49, -54, -58, -62, -67, -71, -75, -80, -84,
           -88, -92, -96, -101, -105, -109, -113, -117, -121, -125,
           -128, -132, -136, -140, -144, -147, -151, -155, -158, -162,
           -165, -168, -172, -175, -178, -182, -185, -188, -191, -194,
           -197, -199, -202, -205, -208, -210, -213, -215, -218, -220,
           -222, -224, -227, -229, -231, -233, -234, -236, -238, -239,
           -241, -243, -244, -245, -247, -248, -249, -250, -251, -252,
           -253, -253, -254, -255, -255, -256, -256, -256, -256, -256,
           -256, -256, -256, -256, -256, -256, -255, -255, -254, -253,
           -253, -252, -251, -250, -249, -248, -247, -245, -244, -243,
           -241, -239, -238, -236, -234, -233, -231, -229, -227, -224,
           -222, -220, -218, -215, -213, -210, -208, -205, -202, -199,
           -197, -194, -191, -188, -185, -182, -178, -175, -172, -168,
           -165, -162, -158, -155, -151, -147, -144, -140, -136, -132,
           -129, -125, -121, -117, -113, -109, -105, -101, -96, -92,
           -88, -84, -80, -75, -71, -67, -62, -58, -54, -49,
           -45, -41, -36, -32, -27, -23, -18, -14, -9, -5};

   // Maps device key codes (negative soft/direction keys, ASCII digits, '#' and '*') to input bit flags.
   public static int keyToFlag(int key) {
      // Each direction key and its number-pad twin return the same flag, e.g. -1 and KEY_NUM2 both
      // give 1. Unknown codes return 0, so OR-ing the result into a mask leaves the mask
      // unchanged.
      switch(key) {
      case -7:
         return 64;
      case -6:
         return 32;
      case -5:
      case Canvas.KEY_NUM5:
         return 16;
      case -4:
      case Canvas.KEY_NUM6:
         return 8;
      case -3:
      case Canvas.KEY_NUM4:
         return 4;
      case -2:
      case Canvas.KEY_NUM8:
         return 2;
      case -1:
      case Canvas.KEY_NUM2:
         return 1;
      case Canvas.KEY_POUND:
         return 262144;
      case Canvas.KEY_STAR:
         return 131072;
      case Canvas.KEY_NUM0:
         return 128;
      case Canvas.KEY_NUM1:
         return 256;
      case Canvas.KEY_NUM3:
         return 1024;
      case Canvas.KEY_NUM7:
         return 16384;
      case Canvas.KEY_NUM9:
         return 65536;
      default:
         return 0;
      }
   }

   public static final int randomBelow(int value) {
      // The unsigned shift clears the sign bit, so the result is in [0, value) for positive value.
      // A zero value throws ArithmeticException.
      return (random.nextInt() >>> 1) % value;
   }

   public static final int randomMod(int value) {
      // The sign follows nextInt, so the result lies in (-value, value). For example, nextInt -17
      // with value 5 gives -2.
      return random.nextInt() % value;
   }

   public static void drawDebugRect(Graphics graphics, Bounds rect) {
      if(Screen.debugMode) {
         // Converts the world position to screen coordinates by subtracting the camera offset.
         graphics.drawRect(rect.x - GameWorld.cameraX, rect.y - GameWorld.cameraY, rect.width, rect.height);
      }

   }

   /**
    * Returns the resource decoded as UTF-8, or "" when the resource is missing or any exception
    * occurs while reading.
    */
   public static String readResource(String path) {
      String content = "";
      InputStream in = null;
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream os = new DataOutputStream(bytesOut);
      byte[] buf = new byte[1024];

      try {
         in = "".getClass().getResourceAsStream(path);
         if(in != null) {
            int count = 0;

            // Copies the stream in 1 KB chunks until read reports no more bytes.
            while((count = in.read(buf)) > 0) {
               os.write(buf, 0, count);
            }

            byte[] bytes = bytesOut.toByteArray();
            content = new String(bytes, "UTF-8");
            in.close();
         } else {
            System.out.println("未找到文件" + path);
         }

         os.close();
         bytesOut.close();
      } catch (Exception e) {
      }

      return content;
   }

   /**
    * Loads the image only when none is cached yet; an existing image is returned unchanged.
    * Returns null if loading fails.
    */
   public static Image loadImageIfNull(Image img, String path) {
      if(img == null) {
         try {
            img = Image.createImage(path);
         } catch (IOException e) {
            System.out.println("加载图片错误： " + path);
            return null;
         }
      }

      return img;
   }

   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (IOException e) {
         System.out.println("加载图片错误： " + path);
         return null;
      }
   }

   /**
    * Frames are laid out row by row in a grid. With 4 columns, frame 5 is column 1, row 1: the
    * sheet is shifted left by frameW and up by frameH so the clip window shows only that cell.
    */
   public static void drawImageFrame(Graphics g, Image image, int x, int y, int frameW, int frameH, int frameIndex) {
      int columns = image.getWidth() / frameW;
      g.setClip(x, y, frameW, frameH);
      g.drawImage(image, x - frameIndex % columns * frameW, y - frameIndex / columns * frameH, 0);
      resetClip(g);
   }

   /**
    * Scans backwards for the last '/' and returns everything before it. "a/b/c.png" gives "a/b".
    * With no slash, or with the only slash at index 0, it returns "".
    */
   public static String getParentPath(String path) {
      int start = path.length() - 1;
      int end = path.length();

      String lastChar;
      // The decrement of start sits in the condition, so start and end move together and lastChar
      // is always the single character at start.
      for(lastChar = path.substring(start, end); !lastChar.equals("/") && --start >= 0; lastChar = path.substring(start, end)) {
         --end;
      }

      lastChar = "";
      if(start > 0) {
         lastChar = path.substring(0, start);
      }

      return lastChar;
   }

   public static void drawRegionSafe(Graphics g, Image img, int x, int y, int w, int h, int trans, int destX, int destY, int anchor) {
      // Draws only when the source region is non-negative and lies inside the image; otherwise it
      // skips silently instead of letting drawRegion reject the region.
      if(w >= 0 && h >= 0 && x >= 0 && y >= 0 && x + w <= img.getWidth() && y + h <= img.getHeight()) {
         g.drawRegion(img, x, y, w, h, trans, destX, destY, anchor);
      }

   }

   public static void resetClip(Graphics g) {
      g.setClip(0, 0, Screen.width, Screen.height);
   }

   /**
    * Uses >= and <=, so boxes whose edges only touch count as overlapping. A null box, or one with
    * zero or negative size, never overlaps.
    */
   public static boolean rectsOverlap(Bounds a, Bounds b) {
      if(a != null && b != null) {
         if(a.width > 0 && a.height > 0) {
            if(b.width > 0 && b.height > 0) {
               return a.x + a.width >= b.x && a.x <= b.x + b.width && a.y + a.height >= b.y && a.y <= b.y + b.height;
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Uses the same overlap test as rectsOverlap; when the boxes overlap it returns a.getCenterX()
    * - b.getCenterX(), otherwise 0.
    */
   public static int overlapDepth(Bounds a, Bounds b) {
      if(a != null && b != null) {
         return a.width > 0 && a.height > 0?(b.width > 0 && b.height > 0?(a.x + a.width >= b.x && a.x <= b.x + b.width && a.y + a.height >= b.y && a.y <= b.y + b.height?a.getCenterX() - b.getCenterX():0):0):0;
      } else {
         return 0;
      }
   }

   /**
    * Positive when a lies right of b, negative when a lies left of b, and 0 when their x ranges
    * overlap or touch. For example, a.x=50 with b.x=10 and width 30 gives 10.
    */
   public static int horizontalGap(Bounds a, Bounds b) {
      if(a != null && b != null) {
         return a.x > b.x + b.width?a.x - (b.x + b.width):(a.x + a.width < b.x?a.x + a.width - b.x:0);
      } else {
         return 0;
      }
   }

   /**
    * Assumes 32-pixel tiles regardless of the image size. w=70 gives 2 full columns (70>>5) and a
    * remainder strip 6 pixels wide (70&31).
    */
   public static final void tileFill(Graphics g, Image img, int x, int y, int w, int h) {
      if(img != null) {
         int fullCols = w >> 5;
         int fullRows = h >> 5;
         int restW = w & 31;
         int restH = h & 31;

         int i;
         int j;
         for(i = 0; i < fullCols; ++i) {
            for(j = 0; j < fullRows; ++j) {
               g.drawImage(img, x + (i << 5), y + (j << 5), 0);
            }
         }

         // Partial tiles are cropped from the image's top-left corner. drawRegionSafe skips them
         // when the image is smaller than the requested region.
         if(restW > 0) {
            for(i = 0; i < fullRows; ++i) {
               drawRegionSafe(g, img, 0, 0, restW, 32, 0, x + (fullCols << 5), y + (i << 5), 0);
            }
         }

         if(restH > 0) {
            for(i = 0; i < fullCols; ++i) {
               drawRegionSafe(g, img, 0, 0, 32, restH, 0, x + (i << 5), y + (fullRows << 5), 0);
            }
         }

         if(restW > 0 & restH > 0) {
            drawRegionSafe(g, img, 0, 0, restW, restH, 0, x + (fullCols << 5), y + (fullRows << 5), 0);
         }

      }
   }

   /**
    * Same layout as tileFill, but the tile size is the image's own width and height instead of 32.
    */
   public static final void tileFillExact(Graphics g, Image img, int x, int y, int w, int h) {
      if(img != null) {
         int fullCols = w / img.getWidth();
         int restW = w % img.getWidth();
         int fullRows = h / img.getHeight();
         int restH = h % img.getHeight();

         int i;
         int j;
         for(i = 0; i < fullCols; ++i) {
            for(j = 0; j < fullRows; ++j) {
               g.drawImage(img, x + i * img.getWidth(), y + j * img.getHeight(), 0);
            }
         }

         if(restW > 0) {
            for(i = 0; i < fullRows; ++i) {
               drawRegionSafe(g, img, 0, 0, restW, img.getHeight(), 0, x + fullCols * img.getWidth(), y + i * img.getHeight(), 0);
            }
         }

         if(restH > 0) {
            for(i = 0; i < fullCols; ++i) {
               drawRegionSafe(g, img, 0, 0, img.getWidth(), restH, 0, x + i * img.getWidth(), y + fullRows * img.getHeight(), 0);
            }
         }

         if(restW > 0 && restH > 0) {
            drawRegionSafe(g, img, 0, 0, restW, restH, 0, x + fullCols * img.getWidth(), y + fullRows * img.getHeight(), 0);
         }

      }
   }

   /**
    * Greedy wrapping, one character at a time: a character that would push the line past maxWidth
    * first flushes the current line. Returns null when no lines are produced, e.g. for empty text.
    */
   public static String[] wrapText(String text, Font font, int maxWidth) {
      Vector lines = new Vector();
      StringBuffer lineBuf = new StringBuffer();
      int len = text.length();

      int i;
      int k;
      char ch;
      int lineWidth;
      for(i = 0; i < len; ++i) {
         ch = text.charAt(i);
         // '&' forces a line break
         if(ch == 38) {
            lines.addElement(lineBuf.toString());
            lineBuf.delete(0, lineBuf.length());
         } else {
            lineWidth = font.stringWidth(lineBuf.toString());
            // A single character wider than maxWidth, arriving on an empty line, flushes an empty
            // string before being appended.
            if(lineWidth + font.charWidth(ch) > maxWidth) {
               lines.addElement(lineBuf.toString());
               lineBuf.delete(0, lineBuf.length());
            }

            lineBuf.append(ch);
         }
      }

      // Adds the trailing partial line; a text ending in '&' adds no extra empty line here.
      if(i == len && lineBuf.length() > 0) {
         lines.addElement(lineBuf.toString());
      }

      String[] result = null;
      i = lines.size();
      if(i > 0) {
         result = new String[i];

         for(k = 0; k < i; ++k) {
            result[k] = (String)lines.elementAt(k);
         }
      }

      return result;
   }

   public static final short sinDegrees(int angle) {
      // Callers must pass a non-negative angle, because Java's % keeps the sign and a negative
      // index would throw.
      return sinTable[angle % 360];
   }

   public static final short cosDegrees(int angle) {
      // Shifts the angle by 90 degrees before the lookup; the % 360 in sinDegrees wraps 300 to 390
      // and then to 30.
      return sinDegrees(angle + 90);
   }

   /**
    * Returns digits least significant first: 305 gives [5, 0, 3]. Zero and negative values give an
    * empty Vector.
    */
   public static Vector splitDigits(int v) {
      Vector result = new Vector();

      for(int k = v; k > 0; k /= 10) {
         result.addElement(new Integer(k % 10));
      }

      return result;
   }

   public static Vector splitDigitsKeepZero(int v) {
      Vector result = new Vector();
      // Adds the lone 0 digit that the loop below would skip; negative values still give an empty
      // Vector.
      if(v == 0) {
         result.addElement(new Integer(0));
      }

      for(int k = v; k > 0; k /= 10) {
         result.addElement(new Integer(k % 10));
      }

      return result;
   }

   public static void fillRectWithColor(Graphics g, int color, int x, int y, int w, int h) {
      // Resets the clip first so a clip left by earlier drawing cannot cut the fill; the colour
      // stays set afterwards.
      resetClip(g);
      g.setColor(color);
      g.fillRect(x, y, w, h);
   }

   public static void fillScreen(Graphics g, int color) {
      resetClip(g);
      g.setColor(color);
      g.fillRect(0, 0, Screen.width, Screen.height);
   }

   public static void debugLog(String tag, String msg) {
      if(Screen.debugMode) {
         System.out.println(tag + " =*************= " + msg);
      }

   }
}

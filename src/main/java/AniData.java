/*
 * Loads a binary animation file of image parts, frames built from placed parts, and sequences of
 * frame indices, then draws any sequence step with per-part sprite transforms. The constructor
 * calls load, which fills the parts, frames, frameParts and sequences tables and then derives a
 * width and height per frame in computeBounds. draw, getBounds, getFrameRect and getBoxRect all
 * resolve a frame as sequences[sequence][frame]. draw loads the images from their stored paths the
 * first time it needs them. findSmscRegion is separate: it picks a region-list index from the
 * device's SMS service centre property.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AniData {
  private Image image = null;
  private Image altImage = null;
  private int version = 1;
  private String altImagePath = null;

  /**
   * One row per part: [0..3] are the source x, y, width and height in the image, and [4] selects
   * the image (0 for the main image, anything else for the alternate one).
   */
  private short[][] parts = null;
  /**
   * One row of eight values per frame: [0..3] are the box rectangle's left, top, right and bottom,
   * and [4..7] are the frame rectangle's left, top, right and bottom.
   */
  private short[][] frames = null;
  /**
   * Per frame, one placement per drawn part: {part index, x offset, y offset, transform code
   * 0..7}.
   */
  private short[][][] frameParts = null;
  private short[][] sequences = null;
  /**
   * Per frame, {width, height} as computed by computeBounds.
   */
  private int[][] boundSizes = null;
  private String imagePath;

  public AniData(String path)
  {
    // load returns false on any read error, but that result is dropped here, so the object keeps
    // whatever tables were filled before the failure.
    load(this, path);
  }

  static void clear(AniData ani) {
    // A null animation is ignored. imagePath, version and boundSizes are not reset.
    if (ani == null) {
      return;
    }
    ani.image = null;
    ani.altImage = null;
    ani.altImagePath = null;
    ani.parts = null;
    ani.frames = null;
    ani.frameParts = null;
    ani.sequences = null;
  }

  public final void setImage(Image newImage)
  {
    // draw loads the main image from imagePath only while image is null, so an image set here
    // stays in use.
    this.image = null;
    this.image = newImage;
  }

  static int getSequenceCount(AniData ani) {
    if (ani == null)
      return 0;
    return ani.sequences.length;
  }

  static int getFrameCount(AniData ani, int sequence)
  {
    if (ani == null)
      return 0;
    return ani.sequences[sequence].length;
  }

  /**
   * Each placement's part is drawn at (x + offset, y + offset). When flipped, the x offset is
   * negated, every transform is swapped for its horizontal mirror, and the right edge is anchored
   * instead of the left.
   */
  public static void draw(Graphics g, AniData ani, int x, int y, int sequence, int frame, boolean flipped) {
    if (ani == null) {
      return;
    }
    // Only indexes at or past the end fall back to 0; the frame is checked against the sequence
    // chosen after that fallback.
    if (sequence >= ani.sequences.length) {
      sequence = 0;
    }
    if (frame > ani.sequences[sequence].length - 1) {
      frame = 0;
    }
    int i = ani.sequences[sequence][frame];

    int dx = 0;
    int dy = 0;
    for (int m = 0; m < ani.frameParts[i].length; m++) {
      dx = 0;
      dy = 0;

      short[] placement = ani.frameParts[i][m];
      short[] part = ani.parts[placement[0]];

      int transform = 0;
      // Rotating or mirroring moves the drawn region, so dx and dy shift it back by the part's
      // width or height. For example, a 20x10 part with code 1 (ROT90) gets dx = -10, its height.
      switch (placement[3]) {
      case 0:
        transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        break;
      case 1:
        transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
        dx = -part[3];
        break;
      case 2:
        transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
        dx = -part[2];
        dy = -part[3];
        break;
      case 3:
        transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
        dy = -part[2];
        break;
      case 4:
        transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
        dx = -part[2];
        break;
      case 5:
        transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90;
        dx = -part[3];
        dy = -part[2];
        break;
      case 6:
        transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
        dy = -part[3];
        break;
      case 7:
        transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;
      }

      // Images are loaded on the first draw that needs them and reused afterwards.
      if ((ani.image == null) && (ani.imagePath != null)) {
        ani.image = GraphicsUtil.loadImageIfNull(ani.image, ani.imagePath);
      }
      if ((ani.altImage == null) && (ani.altImagePath != null)) {
        ani.altImage = GraphicsUtil.loadImageIfNull(ani.altImage, ani.altImagePath);
      }

      Image partImage = null;
      if (part[4] == 0)
        partImage = ani.image;
      else {
        partImage = ani.altImage;
      }
      if (flipped)
      {
        // Each case maps a transform to the one that also mirrors it horizontally. For example,
        // NONE becomes MIRROR and ROT90 becomes MIRROR_ROT270, and the mapping runs both ways.
        switch (transform) {
        case javax.microedition.lcdui.game.Sprite.TRANS_NONE:
          transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
          break;
        case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180:
          transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
          break;
        case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR:
          transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
          break;
        case javax.microedition.lcdui.game.Sprite.TRANS_ROT180:
          transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
          break;
        case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270:
          transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
          break;
        case javax.microedition.lcdui.game.Sprite.TRANS_ROT90:
          transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;
          break;
        case javax.microedition.lcdui.game.Sprite.TRANS_ROT270:
          transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90;
          break;
        case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90:
          transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
        }

        // With a TOP|RIGHT anchor and a negated x offset, a part placed at +5 ends with its right
        // edge at x - 5, mirroring its unflipped left edge at x + 5.
        GraphicsUtil.drawRegionSafe(g, partImage, part[0], part[1], part[2], part[3], transform, -placement[1] + x + dx, placement[2] + y + dy, Graphics.TOP | Graphics.RIGHT);
      }
      else
      {
        GraphicsUtil.drawRegionSafe(g, partImage, part[0], part[1], part[2], part[3], transform, placement[1] + x + dx, placement[2] + y + dy, Graphics.TOP | Graphics.LEFT);
      }

    }

    // In debug mode the box rectangle is outlined in green (0x00FF00) and the frame rectangle in
    // red (0xFF0000), both relative to (x, y).
    if (Screen.debugMode)
    {
      Bounds bounds = getBoxRect(ani, sequence, frame, flipped);
      g.setColor(65280);
      g.drawRect(x + bounds.x, y + bounds.y, bounds.width, bounds.height);

      bounds = getFrameRect(ani, sequence, frame, flipped);
      g.setColor(16711680);
      g.drawRect(x + bounds.x, y + bounds.y, bounds.width, bounds.height);
    }
  }

  /**
   * The file is read in a fixed order: optional header and version, the image name, the alternate
   * image name when version > 1, the parts, the frames with their placements, then the sequences.
   * Image names are resolved against the folder of path. Any exception prints the path and returns
   * false.
   */
  private static boolean load(AniData ani, String path) {
    try {
      InputStream resource = "a".getClass().getResourceAsStream(path);
      DataInputStream stream = new DataInputStream(resource);
      String folder = GraphicsUtil.getParentPath(path);

      // the version byte follows only when the header is "JACK" + "010"
      boolean hasHeader = true;
      byte[] magic = { 74, 65, 67, 75 };
      byte[] formatTag = { 48, 49, 48 };
      // Seven header bytes are read whether or not they match, and version stays 1 when they
      // don't.
      byte[] header = new byte[7];

      stream.read(header);

      int i;
      for (i = 0; i < magic.length; i++) {
        if (magic[i] != header[i]) {
          hasHeader = false;
        }
      }
      for (i = 0; i < formatTag.length; i++) {
        if (formatTag[i] != header[(i + 4)]) {
          hasHeader = false;
        }
      }

      if (hasHeader) {
        ani.version = stream.readByte();
      }

      String imageName = stream.readUTF();
      ani.imagePath = new StringBuffer(String.valueOf(folder)).append(imageName).toString();

      if (ani.version > 1)
      {
        String altImageName = stream.readUTF();
        ani.altImagePath = new StringBuffer(String.valueOf(folder)).append(altImageName).toString();
      }

      // The part count is one unsigned byte (0..255). Each part's image selector comes before its
      // four shorts in the file, though it is stored in slot 4.
      ani.parts = new short[stream.read()][5];
      for (i = 0; i < ani.parts.length; i++)
      {
        ani.parts[i][4] = stream.readByte();
        ani.parts[i][0] = stream.readShort();
        ani.parts[i][1] = stream.readShort();
        ani.parts[i][2] = stream.readShort();
        ani.parts[i][3] = stream.readShort();
      }

      // The frame count is a short, while each frame's placement count is one unsigned byte. The
      // four box edges are signed bytes and the four frame-rectangle edges are shorts.
      ani.frames = new short[stream.readShort()][8];
      ani.frameParts = new short[ani.frames.length][][];
      for (i = 0; i < ani.frames.length; i++) {
        ani.frames[i][0] = stream.readByte();
        ani.frames[i][1] = stream.readByte();
        ani.frames[i][2] = stream.readByte();
        ani.frames[i][3] = stream.readByte();
        ani.frames[i][4] = stream.readShort();
        ani.frames[i][5] = stream.readShort();
        ani.frames[i][6] = stream.readShort();
        ani.frames[i][7] = stream.readShort();

        ani.frameParts[i] = new short[stream.read()][4];
        for (int j = 0; j < ani.frameParts[i].length; j++) {
          ani.frameParts[i][j][0] = stream.readShort();
          ani.frameParts[i][j][1] = stream.readShort();
          ani.frameParts[i][j][2] = stream.readShort();
          ani.frameParts[i][j][3] = stream.readByte();
        }
      }

      // The sequence count and each sequence's length are single unsigned bytes, and each step is
      // a short frame index.
      ani.sequences = new short[stream.read()][];
      for (i = 0; i < ani.sequences.length; i++) {
        ani.sequences[i] = new short[stream.read()];
        for (int k = 0; k < ani.sequences[i].length; k++) {
          ani.sequences[i][k] = stream.readShort();
        }
      }

      // Runs after all tables are read, because it looks up parts through frameParts.
      computeBounds(ani);

      stream.close();
      resource.close();

      System.gc();
    } catch (Exception e) {
      System.out.println(new StringBuffer("ani load error ").append(path).toString());
      return false;
    }
    return true;
  }

  /**
   * For each frame, the size is the largest placement x plus part width minus the smallest
   * placement x, and likewise for height. For example, one part of 20x10 placed at (5, 3) with
   * code 0 gives min (5, 3), max (25, 13) and size {20, 10}. A frame with no placements gets -999
   * - 999 = -1998 for both values.
   */
  private static void computeBounds(AniData ani) {
    ani.boundSizes = new int[ani.frameParts.length][2];
    for (int i = 0; i < ani.boundSizes.length; i++) {
      short minX = 999;
      short minY = 999;
      int maxX = -999;
      int maxY = -999;
      for (int m = 0; m < ani.frameParts[i].length; m++) {
        short[] placement = ani.frameParts[i][m];
        int dx = 0;
        int dy = 0;
        short[] part = ani.parts[placement[0]];

        // Case 2 has no break, so it also runs case 6's line and sets both dx and dy.
        switch (placement[3]) {
        case 1:
          dx = -part[3];
          break;
        case 2:
          dx = -part[2];
        case 6:
          dy = -part[3];
          break;
        case 3:
          dy = -part[2];
          break;
        case 4:
          dx = -part[2];
          break;
        case 5:
          dx = -part[3];
          dy = -part[2];
        }

        if (placement[1] < minX) {
          minX = placement[1];
        }
        if (placement[2] < minY) {
          minY = placement[2];
        }

        // The test uses the unshifted right edge, but the stored maximum includes dx.
        if (placement[1] + part[2] > maxX) {
          maxX = placement[1] + part[2] + dx;
        }
        if (placement[2] + part[3] > maxY) {
          maxY = placement[2] + part[3] + dy;
        }

      }

      ani.boundSizes[i][0] = (maxX - minX);
      ani.boundSizes[i][1] = (maxY - minY);
    }
  }

  /**
   * Any bad index, or a null table, is caught and gives null. The returned array is the stored row
   * itself.
   */
  static int[] getBounds(AniData ani, int sequence, int frame) {
    if (ani == null) {
      return null;
    }
    int[] size = null;
    try {
      size = ani.boundSizes[ani.sequences[sequence][frame]];
    } catch (Exception e) {
    }
    return size;
  }

  public static Bounds getFrameRect(AniData ani, int sequence, int frame, boolean flipped) {
    if (ani == null) {
      return null;
    }
    if (sequence >= ani.sequences.length) {
      sequence = 0;
    }
    if (frame >= ani.sequences[sequence].length) {
      frame = 0;
    }
    int i = ani.sequences[sequence][frame];

    int left = 0;
    // When flipped, the rectangle is mirrored about x = 0, so its left edge becomes minus the
    // stored right edge. For example, edges 4..20 become -20 with the same width of 16.
    if (flipped)
      left = -ani.frames[i][6];
    else {
      left = ani.frames[i][4];
    }

    short top = ani.frames[i][5];
    int width = ani.frames[i][6] - ani.frames[i][4];
    int height = ani.frames[i][7] - ani.frames[i][5];

    // The fields are assigned again after construction, so the result holds exactly these values
    // whatever the constructor does with them.
    Bounds bounds = new Bounds(left, top, width, height);
    bounds.x = left;
    bounds.y = top;
    bounds.width = width;
    bounds.height = height;

    return bounds;
  }

  /**
   * The same as getFrameRect but built from the byte-sized box edges in slots 0..3. It has no null
   * check on ani.
   */
  public static Bounds getBoxRect(AniData ani, int sequence, int frame, boolean flipped) {
    if (sequence >= ani.sequences.length) {
      sequence = 0;
    }
    if (frame >= ani.sequences[sequence].length) {
      frame = 0;
    }
    int i = ani.sequences[sequence][frame];

    int left = 0;
    if (flipped)
      left = -ani.frames[i][2];
    else {
      left = ani.frames[i][0];
    }

    short top = ani.frames[i][1];
    int width = ani.frames[i][2] - ani.frames[i][0];
    int height = ani.frames[i][3] - ani.frames[i][1];

    Bounds bounds = new Bounds(left, top, width, height);
    bounds.x = left;
    bounds.y = top;
    bounds.width = width;
    bounds.height = height;

    return bounds;
  }

  /**
   * Each entry of regionLists is a list of codes. Code 99 and the index k of the number group that
   * matches the device's SMS centre mark a list to skip. The method returns the first list that is
   * not skipped, or 0.
   */
  static int findSmscRegion(int[][] regionLists) {
    String[] smscNumbers = { "", "+8613800100500", "+8613800210500", "+8613800220500", "+8613800230500", "+8613800755500,+8613800756500,+8613800750500,+8613800752500,+8613800753500,+8613800762500,+8613800760500,+8613800759500,+8613800200500,+8613800751500,+8613800763500,+8613800754500,+8613800768500,+8613800757500,+8613800765500,+8613800758500,+8613800766500,+8613800769500,+8613800660500,+8613800661500,+8613800662500,+8613800663500,+8613800668500", "+8613800451500,+8613800452500,+8613800453500,+8613800454500,+8613800455500,+8613800456500,+8613800457500,+8613800458500,+8613800459500", "+8613800431500,+8613800436500,+8613800432500,+8613800437500,+8613800433500,+8613800438500,+8613800438500,+8613800434500,+8613800439500,+8613800435500", "+8613800411500,+8613800240500,+8613800410500,+8613800411500,+8613800412500,+8613800413500,+8613800414500,+8613800415500,+8613800416500,+8613800417500,+8613800418500,+8613800419500,+8613800421500,+8613800427500,+8613800429500", "+8613800311500,+8613800312500,+8613800318500,+8613800319500,+8613800310500,+8613800313500,+8613800314500,+8613800315500,+8613800316500,+8613800317500,+8613800335500", "+8613800351500,+8613800350500,+8613800352500,+8613800353500,+8613800354500,+8613800355500,+8613800357500,+8613800358500,+8613800359500,+8613800349500,+8613800356500", "+8613800891500,+8613800892500,+8613800894500,+8613800893500,+8613800897500,+8613800896500,+8613800895500", "+8613800531500,+8613800532500,+8613800533500,+8613800534500,+8613800535500,+8613800536500,+8613800537500,+8613800538500,+8613800539500,+8613800546500,+8613800631500,+8613800634500,+8613800635500,+8613800633500,+8613800632500,+8613800530500,+8613800543500", "+8613800471500,+8613800472500,+8613800473500,+8613800474500,+8613800475500,+8613800476500,+8613800477500,+8613800478500,+8613800479500,+8613800470500,+8613800483500,+8613800482500", "+8613800250500,+8613800511500,+8613800514500,+8613800512500,+8613800510500,+8613800519500,+8613800513500,+8613800516500,+8613800517500,+8613800515500,+8613800518500,+8613800523500,+8613800527500", "+8613800551500,+8613800565500,+8613800550500,+8613800566500,+8613800564500,+8613800551500,+8613800552500,+8613800553500,+8613800555500,+8613800562500,+8613800563500,+8613800559500,+8613800558500,+8613800561500,+8613800554500,+8613800557500", "+8613800371500,+8613800374500,+8613800378500,+8613800370500,+8613800395500,+8613800394500,+8613800375500,+8613800376500,+8613800377500,+8613800379500,+8613800391500,+8613800373500,+8613800392500,+8613800396500,+8613800393500,+8613800372500,+8613800398500", "+8613800290500,+8613800911500,+8613800912500,+8613800913500,+8613800914500,+8613800915500,+8613800916500,+8613800917500,+8613800919500,+8613800910500", "+8613800931500,+8613800943500,+8613800930500,+8613800941500,+8613800936500,+8613800935500,+8613800937500,+8613800938500,+8613800932500,+8613800933500,+8613800934500,+8613800939500", "+8613800951500,+8613800952500,+8613800953500,+8613800954500", "+8613800571500,+8613800572500,+8613800573500,+8613800574500,+8613800575500,+8613800576500,+8613800577500,+8613800578500,+8613800579500,+8613800570500,+8613800580500", "+8613800791500,+8613800793500,+8613800701500,+8613800794500,+8613800792500,+8613800795500,+8613800796500,+8613800797500,+8613800798500,+8613800799500,+8613800790500", "+8613800270500,+8613800711500,+8613800712500,+8613800713500,+8613800715500,+8613800710500,+8613800714500,+8613800719500,+8613800718500,+8613800717500,+8613800716500,+8613800728500,+8613800722500,+8613800724500", "+8613800731500,+8613800738500,+8613800732500,+8613800739500,+8613800733500,+8613800730500,+8613800734500,+8613800743500,+8613800735500,+8613800744500,+8613800736500,+8613800745500,+8613800737500,+8613800746500", "+8613800280500,+8613800812500,+8613800813500,+8613800816500,+8613800817500,+8613800826500,+8613800831500,+8613800832500,+8613800833500,+8613800834500,+8613800835500,+8613800836500,+8613800837500,+8613800838500,+8613800839500,+8613800830500,+8613800825500,+8613800827500,+8613800818500", "+8613800991500,+8613800990500,+8613800992500,+8613800993500,+8613800994500,+8613800995500,+8613800996500,+8613800997500,+8613800998500,+8613800999500,+8613800901500,+8613800902500,+8613800903500,+8613800906500,+8613800908500,+8613800909500", "+8613800591500,+8613800596500,+8613800592500,+8613800597500,+8613800593500,+8613800598500,+8613800594500,+8613800599500,+8613800595500", "+8613800851500,+8613800852500,+8613800853500,+8613800854500,+8613800855500,+8613800856500,+8613800857500,+8613800858500,+8613800859500", "+8613800871500,+8613800691500,+8613800877500,+8613800874500,+8613800875500,+8613800879500,+8613800878500,+8613800876500,+8613800888500,+8613800873500,+8613800873500,+8613800872500", "+8613800898500,+8613800899500,+8613800890500", "+8613800771500,+8613800772500,+8613800773500,+8613800774500,+8613800775500,+8613800776500,+8613800777500,+8613800778500,+8613800770500,+8613800779500", "+8613800971500,+8613800970500,+8613800972500,+8613800973500,+8613800974500,+8613800975500,+8613800976500,+8613800977500,+8613800978500,+8613800979500" };

    int i = 0;
    if (regionLists == null) {
      return 0;
    }
    String smsc = System.getProperty("wireless.messaging.sms.smsc");
    // Values shorter than 11 characters give 0, which also keeps the substring(0, 5) below in
    // range.
    if ((smsc == null) || (smsc.equals("")) || (smsc.length() < 11))
    {
      return 0;
    }
    // Values containing "86130", or with "130" in their first five characters, skip the group
    // lookup and return the first list containing 99, or 0 if none does.
    if ((smsc.indexOf("86130", 0) != -1) || (smsc.substring(0, 5).indexOf("130", 0) != -1))
    {
      for (i = 0; i < regionLists.length; i++) {
        if (regionLists[i] != null) {
          for (int j = 0; j < regionLists[i].length; j++) {
            if (regionLists[i][j] == 99) {
              return i;
            }
          }
        }
      }
      return 0;
    }

    int k = -1;

    int m = 0;
    String numbers = null;
    for (i = 0; i < smscNumbers.length; i++) {
      numbers = smscNumbers[i];

      // This is a substring search of the whole comma-joined group. Group 0 is empty, so it never
      // matches a value of 11 or more characters.
      if (numbers.indexOf(smsc, 0) != -1) {
        k = i;
        break;
      }
    }

    if (k == -1) {
      return 0;
    }

    int result = 0;
    for (i = 0; i < regionLists.length; i++) {
      m = 0;

      // A null list ends the search and returns its index.
      if (regionLists[i] == null) {
        result = i;
        break;
      }

      for (int n = 0; n < regionLists[i].length; n++) {
        if (regionLists[i][n] == 99) {
          m = 1;
          break;
        }if (regionLists[i][n] == k) {
          m = 1;
          break;
        }

      }

      // Returns the first list that has neither 99 nor k. For example, with k = 3 and lists {99},
      // {3, 5}, {1}, the result is 2. If every list is skipped, result stays 0.
      if (m == 0) {
        return i;
      }
    }

    return result;
  }

  public AniData()
  {
  }
}

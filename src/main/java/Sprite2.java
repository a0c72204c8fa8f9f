/*
 * Draws one animated sprite at a world position, with an optional image drawn above it.
 * setAnimation must be called before advanceFrame or draw, because it stores the animation and the
 * last frame index that advanceFrame wraps at. draw converts the position to screen coordinates
 * using the GameWorld camera.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {
   public byte type;
   private AniData animation;
   /**
    * Holds the last valid frame index, one less than the frame count.
    */
   private int frameCount;
   private int frame;
   private int phase;
   private int posX;
   private int posY;
   private Image overlay;
   public static int counter;
   public static String[] labels;

   public Sprite2(byte type) {
      this.type = type;
   }

   public final void setAnimation(AniData anim) {
      animation = anim;
      phase = 0;
      frame = 0;
      frameCount = AniData.getFrameCount(anim, 0) - 1;
   }

   public final void setPosition(int x, int y) {
      posX = x;
      posY = y;
   }

   public final void advanceFrame() {
      // Cycles through the frames: with frameCount 3 the frame goes 0, 1, 2, 3, 0.
      if(frame < frameCount) {
         ++frame;
      } else {
         frame = 0;
      }

   }

   public final void draw(Graphics g) {
      if(overlay != null) {
         // Drawn centred 10 pixels above the sprite position and before the animation, so the
         // animation paints over any overlap.
         g.drawImage(overlay, posX - GameWorld.cameraX, posY - GameWorld.cameraY - 10, Graphics.HCENTER | Graphics.VCENTER);
      }

      AniData.draw(g, animation, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0, frame, false);
   }

   public final void setOverlay(Image img) {
      overlay = img;
   }
}

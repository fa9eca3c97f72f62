/*
 * Draws a single frame of a Sprites image. The image id and frame are fixed by create, and width
 * and height are looked up from that frame. drawTile picks a frame per call and wraps indexes past
 * the end. drawAnchored shifts the position by anchor bits before drawing the stored frame.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteFrame extends Drawable
{
   /**
    * Single-frame images always draw frame 0. An index past the last frame wraps modulo one less
    * than the count: with 5 frames, 6 % 4 gives 2.
    */
   public final void drawTile(Graphics g, int x, int y, int frameIndex) {
      int index = frameIndex;
      if(Sprites.frameCount(this.imageId) == 1) {
         index = 0;
      } else if(Sprites.frameCount(this.imageId) - 1 < frameIndex) {
         index = frameIndex % (Sprites.frameCount(this.imageId) - 1);
      }

      Sprites.drawFrame(g, x, y, this.imageId, index);
   }

   /**
    * Bit 1 centres and bit 8 right-aligns horizontally, with bit 1 winning. Bit 2 centres and bit
    * 32 bottom-aligns vertically. A width of 20 with anchor 1 shifts x by 10.
    */
   public final void drawAnchored(Graphics g, int x, int y, int anchor) {
      if((anchor & 1) == 1) {
         x -= this.getWidth() / 2;
      } else if((anchor & 8) == 8) {
         x -= this.getWidth();
      }

      if((anchor & 2) == 2) {
         y -= this.getHeight() / 2;
      } else if((anchor & 32) == 32) {
         y -= this.getHeight();
      }

      Sprites.drawFrame(g, x, y, this.imageId, this.frame);
   }

   public final int getWidth() {
      return Sprites.frameWidth(this.imageId,this.frame);
   }

   public final int getHeight() {
      return Sprites.frameHeight(this.imageId,this.frame);
   }

   public static SpriteFrame create(int imageId, int frame) {
      try {
         SpriteFrame sprite = new SpriteFrame();
         sprite.imageId = imageId;
         sprite.frame = frame;
         return sprite;
      } catch(Exception e) {
         return null;
      }
   }

   private SpriteFrame() {
   }

   private int imageId;
   private int frame;
}

/*
 * Frame view that creates its own FrameData with mode 49 and sets the inherited mode field to 0.
 * It forwards painting, scale, alpha, clip, offset and fill calls unchanged to FrameBase.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameView extends FrameBase {
   public FrameView(FrameHost owner) {
      super(owner);
      frame = new FrameData();
      frame.setMode(49);
      mode = 0;
   }

   public final void paintFrame(Graphics g) {
      super.paintFrame(g);
   }

   public final void setScale(float scale) {
      super.setScale(scale);
   }

   public final void setAlpha(float alpha) {
      super.setAlpha(alpha);
   }

   public final void setClip(int x, int y, int w, int h) {
      super.setClip(x, y, w, h);
   }

   public final void setOffset(int x, int y) {
      super.setOffset(x, y);
   }

   public final void fillArea(int x, int y, int w, int h) {
      super.fillArea(x, y, w, h);
   }
}

import javax.microedition.lcdui.Graphics;

/**
 * A level on the square board frame, which the subclass sets up. The methods below are the Level's under the names
 * FrameView overrides.
 */
public abstract class FrameBase extends Level {
   /** What a frame level is created with: the GameContext. */
   public interface FrameHost {
   }

   public FrameData frame;

   public FrameBase(FrameHost owner) {
      super((GameContext) owner);
   }

   public void initBoard() {
      board = frame;
      super.initBoard();
   }

   public void paintFrame(Graphics g) { paintBackground(g); }
   public void setScale(float scale) { advance(scale); }
   public void setAlpha(float alpha) { advance(alpha); }
   public void setClip(int x, int y, int w, int h) { press(x, y, w, h); }
   public void setOffset(int x, int y) { drag(x, y); }
   public void fillArea(int x, int y, int w, int h) { release(x, y, w, h); }
}

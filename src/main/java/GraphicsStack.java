/*
 * Wraps a Graphics with a single stack of boxed ints that saves translations as two values and
 * clips as four, so nested painting can undo its changes. Entries are untagged, so each pop must
 * mirror the most recent push of the same kind, in reverse order. paintTranslated and
 * paintAtPosition shift the origin around a widget's paint call and undo the shift afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GraphicsStack {
   public Graphics graphics = null;
   private int stackTop = 0;
   /**
    * Slots at or above stackTop are stale values left by earlier pops and get overwritten by later
    * pushes.
    */
   private Vector stack = null;

   public GraphicsStack(Graphics g) {
      this.graphics = g;
      this.stack = new Vector();
   }

   public final void drawChild(Paintable child, int x, int y) {
      child.draw(this.graphics, x, y, 0);
   }

   /**
    * Widgets whose isFocusable returns false are skipped without being painted.
    */
   public final void paintTranslated(Widget drawable, int x, int y) {
      if (drawable.isFocusable()) {
         this.graphics.translate(x, y);
         drawable.paint(this);
         this.graphics.translate(-x, -y);
      }
   }

   public final void paintAtPosition(Widget drawable) {
      this.paintTranslated(drawable, drawable.getX(), drawable.getY());
   }

   public final void pushTranslate(int x, int y) {
      // Inserts when fewer than two slots lie above stackTop, otherwise reuses the stale slots.
      // For example, after a clip push and pop the size is 4 and stackTop 0, so a translate
      // overwrites slots 0 and 1.
      if (this.stack.size() <= this.stackTop + 1) {
         this.stack.insertElementAt(new Integer(x), this.stackTop++);
         this.stack.insertElementAt(new Integer(y), this.stackTop++);
      } else {
         this.stack.setElementAt(new Integer(x), this.stackTop++);
         this.stack.setElementAt(new Integer(y), this.stackTop++);
      }

      this.graphics.translate(x, y);
   }

   public final void popTranslate() {
      // y was pushed last, so it is read first.
      int oy = (Integer)this.stack.elementAt(--this.stackTop);
      int ox = (Integer)this.stack.elementAt(--this.stackTop);
      this.graphics.translate(-ox, -oy);
   }

   /**
    * Saves the current clip, then sets the new rectangle as given; it replaces the clip instead of
    * narrowing it.
    */
   public final void pushClip(int x, int y, int w, int h) {
      if (this.stack.size() <= this.stackTop + 3) {
         this.stack.insertElementAt(new Integer(this.graphics.getClipX()), this.stackTop++);
         this.stack.insertElementAt(new Integer(this.graphics.getClipY()), this.stackTop++);
         this.stack.insertElementAt(new Integer(this.graphics.getClipWidth()), this.stackTop++);
         this.stack.insertElementAt(new Integer(this.graphics.getClipHeight()), this.stackTop++);
      } else {
         this.stack.setElementAt(new Integer(this.graphics.getClipX()), this.stackTop++);
         this.stack.setElementAt(new Integer(this.graphics.getClipY()), this.stackTop++);
         this.stack.setElementAt(new Integer(this.graphics.getClipWidth()), this.stackTop++);
         this.stack.setElementAt(new Integer(this.graphics.getClipHeight()), this.stackTop++);
      }

      this.graphics.setClip(x, y, w, h);
   }

   /**
    * Reads the four saved values in reverse push order and restores that clip.
    */
   public final void popClip() {
      int oh = (Integer)this.stack.elementAt(--this.stackTop);
      int ow = (Integer)this.stack.elementAt(--this.stackTop);
      int oy = (Integer)this.stack.elementAt(--this.stackTop);
      int ox = (Integer)this.stack.elementAt(--this.stackTop);
      this.graphics.setClip(ox, oy, ow, oh);
   }
}

/*
 * Base node of a tree of GUI elements. Each node has a size, a NodeState that holds its position
 * and enabled flag, and a child list guarded by that list's own monitor. Resizing, painting,
 * message handling and visiting recurse through the children. routeEvent hit-tests pointer
 * messages against the NodeState entries in inbox and forwards the message to the first match. A
 * message that matches nothing is marked as sent by this node and goes to the entries of outbox.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class SceneNode implements GuiElement, MessageHandler {
   public int width;
   public int height;
   public OrderedMap inbox = new OrderedMap();
   public OrderedMap outbox = new OrderedMap();
   public NodeState state;
   private Vector children;

   public void resize(int w, int h) {
      this.width = w;
      this.height = h;
      // Children get the same width and height as the parent, not a share of it.
      synchronized(this.children) {
         Enumeration e = this.children.elements();

         while(e.hasMoreElements()) {
            ((SceneNode)e.nextElement()).resize(w, h);
         }

      }
   }

   public SceneNode(int width, int height) {
      new OrderedMap();
      this.state = new NodeState(this);
      this.children = new Vector();
      this.width = width;
      this.height = height;
   }

   public void enable() {
      this.state.enabled = true;
   }

   /**
    * A disabled node is skipped by the hit test in routeEvent.
    */
   public void disable() {
      this.state.enabled = false;
   }

   /**
    * Treats x and y as the anchor point and converts it to the top-left corner. With width 40, x
    * 100 and bit 1 set, x becomes 80. Bits 2, 8 and 32 subtract the full width, half the height
    * and the full height.
    */
   public final void alignAnchor(int x, int y, int anchor) {
      if ((anchor & 1) == 1) {
         x -= this.getWidth() >> 1;
      }

      if ((anchor & 2) == 2) {
         x -= this.getWidth();
      }

      if ((anchor & 8) == 8) {
         y -= this.getHeight() >> 1;
      }

      if ((anchor & 32) == 32) {
         y -= this.getHeight();
      }

      this.setPosition(x, y);
   }

   public final void setPosition(int x, int y) {
      this.state.x = x;
      this.state.y = y;
   }

   public final void dispatchEvent(Message msg) {
      // A message that comes from this node has already fallen through routing. Sending it to
      // outbox instead of routing it again ends what would otherwise be endless recursion.
      if (msg.source == this) {
         Hashtable args = new Hashtable();
         args.put("ARG_MSG", msg);
         this.processMessages(this.outbox, args);
      } else {
         this.handleEvent(msg);
      }

   }

   public void handleEvent(Message msg) {
      this.routeEvent(msg);
   }

   public final void routeEvent(Message msg) {
      Vector nodes = this.inbox.valuesInOrder();
      // Only kinds 1, 2 and 3 are hit-tested. Every other kind goes straight to this node's
      // outbox.
      if (msg.kind == 1 || msg.kind == 2 || msg.kind == 3) {
         // Entries are scanned from last to first, so where rectangles overlap the later entry
         // receives the message.
         for(int i = nodes.size() - 1; i >= 0; --i) {
            NodeState node = (NodeState)nodes.elementAt(i);
            if (node.owner != null && node.owner.state.enabled
                  && PercentPanel.containsRect(msg.x, msg.y, node.x, node.y, node.owner.getWidth(), node.owner.getHeight())) {
               // The coordinates are rewritten in place to the target's local space and are not
               // restored afterwards.
               msg.x -= node.x;
               msg.y -= node.y;
               node.owner.dispatchEvent(msg);
               return;
            }
         }
      }

      msg.source = this;
      this.dispatchEvent(msg);
   }

   public int getWidth() {
      return this.width;
   }

   public int getX() {
      return this.state.x;
   }

   public int getY() {
      return this.state.y;
   }

   public int getHeight() {
      return this.height;
   }

   public final void processMessages(OrderedMap holder, Hashtable args) {
      Enumeration e = holder.valuesInOrder().elements();

      while(e.hasMoreElements()) {
         Object entry = e.nextElement();
         Message msg;
         // Only kind 2 calls onPress, and then every entry must be Pressable. args must hold the
         // message under "ARG_MSG".
         if ((msg = (Message)args.get("ARG_MSG")).kind == 2) {
            ((Pressable)entry).onPress(msg.x, msg.y);
         }
      }

   }

   public void addChild(SceneNode child) {
      synchronized(this.children) {
         this.children.addElement(child);
      }
   }

   public final void removeChildren() {
      synchronized(this.children) {
         this.children.removeAllElements();
      }
   }

   public final SceneNode[] getChildren() {
      synchronized(this.children) {
         // Returns a copy, so callers can iterate over it without holding the child lock.
         SceneNode[] retval = new SceneNode[this.children.size()];
         this.children.copyInto(retval);
         return retval;
      }
   }

   public boolean handleMessage(Message msg) {
      boolean consumed = false;
      synchronized(this.children) {
         Enumeration e = this.children.elements();
         // The message is moved into this node's space, because each child's handleMessage
         // subtracts its own position in turn. It is moved back after the loop, so callers see the
         // coordinates unchanged.
         msg.x -= this.getX();
         msg.y -= this.getY();

         while(e.hasMoreElements()) {
            SceneNode child = (SceneNode)e.nextElement();
            boolean handled = false;
            // Kinds 1, 2, 3, 9 and 11 reach only a child under the point. Kinds 4, 5, 6 and 13 are
            // offered to each child in turn, and other kinds reach none. The first child that
            // handles a message ends the search.
            switch(msg.kind) {
               case 1:
               case 2:
               case 3:
               case 9:
               case 11:
                  if (PercentPanel.containsRect(msg.x, msg.y, child.getX(), child.getY(), child.getWidth(), child.getHeight())) {
                     handled = child.handleMessage(msg);
                  }
                  break;
               case 4:
               case 5:
               case 6:
               case 13:
                  handled = child.handleMessage(msg);
                  break;
               default:
                  break;
            }

            if (handled) {
               consumed = true;
               break;
            }
         }

         msg.x += this.getX();
         msg.y += this.getY();
         return consumed;
      }
   }

   public void paintNode(GraphicsStack ctx) {
      synchronized(this.children) {
         Enumeration e = this.children.elements();

         while(e.hasMoreElements()) {
            SceneNode child = (SceneNode)e.nextElement();
            // Each child paints inside its own translated space, and children are painted in list
            // order.
            ctx.pushTranslate(child.getX(), child.getY());
            child.paintNode(ctx);
            ctx.popTranslate();
         }

      }
   }

   public String toString() {
      return "gnode";
   }

   /**
    * This base method only recurses; it never calls the visitor itself.
    */
   public void visitNode(Visitor visitor) {
      synchronized(this.children) {
         Enumeration e = this.children.elements();

         while(e.hasMoreElements()) {
            SceneNode child = (SceneNode)e.nextElement();
            child.visitNode(visitor);
         }

      }
   }
}

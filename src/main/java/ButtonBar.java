/**
 * The level's on-screen buttons, each enabled or not.
 */
public final class ButtonBar {
   public boolean[] enabled = {true, true, true};

   public void setEnabled(int button, boolean on) {
      enabled[button] = on;
   }
}

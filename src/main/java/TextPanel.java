/**
 * Shows one line of text centred on the screen, sized to the text plus the renderer's padding; a
 * null text leaves the size unset.
 */
public final class TextPanel extends View {
   private TextRenderer renderer = new TextRenderer();
   private String text;

   public TextPanel(String text) {
      this.text = text;
      if (this.text != null) {
         // Width is the padding plus the drawn width of the text, and height is the padding plus
         // one font line.
         this.width = this.renderer.getPaddingWidth() + this.renderer.font.stringWidth(text);
         this.height = this.renderer.getPaddingHeight() + this.renderer.font.metrics.getHeight();
      }
   }

   public final boolean isFocusable() {
      return true;
   }

   public final void paint(GraphicsStack context) {
      // Centres the text on the whole screen, not on this panel's own bounds.
      this.renderer.drawText(context.graphics, MainScreen.instance.getScreenWidth() >> 1, MainScreen.instance.getScreenHeight() >> 1, 3, this.text);
   }

   /**
    * Posts event 6 when the panel is dismissed.
    */
   public final void onDismiss() {
      Events.post(6);
   }

   public final void onSizeChanged(int w, int h) {
   }

   public final void onPointerReleased(int x, int y) {
   }
}

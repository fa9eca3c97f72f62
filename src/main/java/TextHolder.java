/**
 * Mutable holder for one public string reference, which may be null.
 */
public final class TextHolder {
   public String text = null;

   public TextHolder(String text) {
      this.text = text;
   }
}

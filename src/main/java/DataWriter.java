import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DataWriter extends DataOutputStream {
   public DataWriter(OutputStream out) {
      super(out);
   }

   /**
    * Writes the text; null is written as an empty text.
    */
   public final void writeText(String text) throws IOException {
      if (text == null) {
         text = "";
      }

      this.writeUTF(Links.encode(Links.escape(text, false), Platform.charset.getCode()));
   }
}

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a level file: UTF-8 lines "key=value". type 1 is a Classic (variant 0), Sprint (1) or Survival (2) level,
 * any other type a square (variant 0) or hex (variant 2) board level. start is the number of cells of a type 1 board,
 * rules the points per piece of each kind in play, and numeric keys go to stats (28 = the goal score).
 */
public final class LevelLoader {
   public int type, variant, startValue;
   public String title = "";
   public int[] rules;
   public Hashtable stats = new Hashtable();

   public void load(String path) {
      try {
         InputStream in = getClass().getResourceAsStream(path);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         for (int c; (c = in.read()) != -1; ) bytes.write(c);
         in.close();
         String text = new String(bytes.toByteArray(), "UTF-8");
         for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end == -1) end = text.length();
            String line = text.substring(start, end).trim();
            int eq = line.indexOf('=');
            if (eq > 0) put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void put(String key, String value) {
      if (key.equals("title")) title = value;
      else if (key.equals("type")) type = Integer.parseInt(value);
      else if (key.equals("variant")) variant = Integer.parseInt(value);
      else if (key.equals("start")) startValue = Integer.parseInt(value);
      else if (key.equals("rules")) rules = numbers(value);
      else stats.put(new Integer(Integer.parseInt(key)), new Integer(Integer.parseInt(value)));
   }

   /** The space-separated numbers of value. */
   private static int[] numbers(String value) {
      int[] all = new int[value.length()];
      int n = 0;
      for (int p = 0, q; p < value.length(); p = q + 1) {
         q = value.indexOf(' ', p);
         if (q == -1) q = value.length();
         if (q > p) all[n++] = Integer.parseInt(value.substring(p, q));
      }
      int[] result = new int[n];
      System.arraycopy(all, 0, result, 0, n);
      return result;
   }
}

/**
 * The rules a level file gives: points[k] is what one cleared piece of kind k scores, and the number of entries is the
 * number of kinds that come onto the board.
 */
public final class RuleSet {
   public int[] points = {1, 1, 1, 1};

   public void setDifficulty(int[] rules) {
      points = rules;
   }

   /** A random kind for a new piece. */
   public int next() {
      return RandomUtil.randomBelow(points.length);
   }
}

import java.util.Random;

/**
 * Returns a pseudo-random value from 0 to upper - 1 by clearing the sign bit and taking the
 * remainder.
 */
public final class RandomUtil {
   private static Random random = new Random(System.currentTimeMillis());

   public static int randomBelow(int upper) {
      return (random.nextInt() & Integer.MAX_VALUE) % upper;
   }
}

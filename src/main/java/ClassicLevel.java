/**
 * Classic: no clock, the time bar stays full.
 */
public final class ClassicLevel extends Level {
   public ClassicLevel(GameContext game) {
      super(game);
   }
}

/**
 * Survival: the time bar runs down and every clearing fills it up again.
 */
public final class SurvivalLevel extends Level {
   public SurvivalLevel(GameContext game) {
      super(game);
      levelType = 2;
      LevelScreen.speed = 1;
      refill = 0.1F;
   }
}

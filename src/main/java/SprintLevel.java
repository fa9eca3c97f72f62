/**
 * Sprint: the time bar runs down once; clearings earn coins only while it lasts.
 */
public final class SprintLevel extends Level {
   public SprintLevel(GameContext game) {
      super(game);
      levelType = 1;
      LevelScreen.speed = 1;
   }
}

/**
 * What a board level shares with its screen: the level file, the level, the time bar and the icon of the HUD's right
 * frame (16..22 the booster in hand, 23..25 the level type).
 */
public final class GameContext implements GridScreenBase.Host, FrameBase.FrameHost {
   public LevelLoader loader;
   public Level level;
   public float timerFraction = 1F;
   public int topIcon = 23;
}

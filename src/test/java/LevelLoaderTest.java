/*
 * Loads each entry of LevelScreen.levelNames as "level<name>-0" and checks that a fresh board has
 * no match ready but at least one move. A Hashtable keyed by class counts the distinct level
 * classes across all files. A final load checks the cell count and point table of the first level.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** The 28 level files load into a playable level each, and together use all five level classes. */
class LevelLoaderTest extends GameTestBase {
    @Test
    void everyLevelFileGivesAPlayableLevel() throws Exception {
        startGame();
        Hashtable classes = new Hashtable();
        for (int i = 0; i < LevelScreen.levelNames.length; i++) {
            LevelScreen.loadLevel("level" + LevelScreen.levelNames[i] + "-0");
            Level l = LevelScreen.game.level;
            // The loader's stats entry keyed 28 must equal the level's targetScore.
            assertEquals(LevelScreen.game.loader.stats.get(new Integer(28)), new Integer(l.targetScore));
            assertTrue(l.canPlaceAt(l.cursor));
            assertNull(l.findMatches());
            assertNotNull(l.findMove());
            // Duplicate classes overwrite one key, so the size counts distinct classes.
            classes.put(l.getClass(), l);
        }
        assertEquals(5, classes.size());
        LevelScreen.loadLevel("level1-0-0");
        assertEquals(36, LevelScreen.game.level.board.count());
        assertEquals(4, LevelScreen.game.level.ruleSet.points.length);
    }
}

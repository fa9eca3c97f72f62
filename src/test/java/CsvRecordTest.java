import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A record loads its items from the suite setting it names (the products list here): then it is finished and handles
 * the keys of its items only; a setting the suite lacks loads nothing.
 */
class CsvRecordTest extends GameTestBase {
    static class Record extends CsvRecord {
        boolean load(String key) {
            return loadItems(key);
        }

        public void update() {
        }

        public boolean handleEvent(int i, Device device) {
            return false;
        }

        public String getDescription() {
            return null;
        }
    }

    @Test
    void loadsItemsOfANamedSetting() throws Exception {
        startGame();
        Record record = new Record();
        assertFalse(record.load("No-Such-Setting"));
        assertFalse(record.isFinished());
        assertTrue(record.load("Products"));
        assertTrue(record.isFinished());
        assertTrue(record.canHandleKey(0));
        assertFalse(record.canHandleKey(1));
    }
}

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Jigsaw: pieces turned and moved by touch and by keys, locking, the menu (options, hint, offer, skip), the end and quit. */
class PuzzleScreenTest extends GameTestBase {
    @Test
    void touchTurnsAndDragsEveryPieceOntoItsPlaceThenTheEndGoesOnByTheRoute() throws Exception {
        PuzzleScreen s = (PuzzleScreen) start(8, 0);
        int[][] at = (int[][]) get("pieceCurrent"), home = (int[][]) get("pieceOrigins");
        boolean[] placed = (boolean[]) get("piecePlaced");
        assertEquals(15, placed.length);
        int score = GameState.current.score;
        // With every piece moved to the top left, presses along the bottom bar's Menu, hundreds of pixels away, pick none.
        for (int[] piece : at) {
            piece[0] = 40;
            piece[1] = 80;
        }
        for (int x = 190; x < 360; x += 10) {
            s.onPress(x, 620);
            assertEquals(-1, get("selectedPiece"));
        }
        InputState.clear();
        // Column by column: a touch picks the first loose piece under it in that order, so this one.
        for (int col = 0; col < 3; col++) {
            for (int i = col; i < 15; i += 3) {
                if (placed[i]) continue;
                for (int t = 0; t < 4 && at[i][2] != 0; t++) tap(at[i][0], at[i][1]);
                int x = at[i][0], y = at[i][1];
                s.onPress(x, y);
                s.onDrag(home[i][0], home[i][1]);
                s.onRelease(home[i][0], home[i][1]);
                assertTrue(placed[i]);
            }
        }
        assertEquals(score + 450, GameState.current.score);
        assertTrue(GameState.current.puzzleTimes[0] < 10000);
        Thread.sleep(ListMenu.pauseLimit + 100);
        press(6);
        assertTrue(screen() instanceof StoryScreen);
        assertEquals(15, screen().pageIndex);
    }

    @Test
    void keysCarryAndTurnAPieceAndTheMenuHintsOffersAndSkips() throws Exception {
        PuzzleScreen s = (PuzzleScreen) start(8, 1);
        int[][] at = (int[][]) get("pieceCurrent");
        int[] cursor = (int[]) get("touchOffset");
        // Piece 0 is first in the pick order: a drag brings it to the middle, where the cursor then is.
        s.onPress(at[0][0], at[0][1]);
        s.onDrag(180, 320);
        s.onRelease(180, 320);
        InputState.pressTime = 0L;
        press(3);
        InputState.keys[3] = false;
        assertEquals(188, cursor[0]);
        press(2);
        InputState.keys[2] = false;
        press(4);
        assertEquals(0, get("selectedPiece"));
        int turn = at[0][2], y = at[0][1];
        press(4);
        assertTrue(at[0][2] != turn);
        press(0);
        assertEquals(y - 8, at[0][1]);
        InputState.keys[0] = false;
        press(6);
        assertEquals(-1, get("selectedPiece"));

        menu(113);
        assertSame(ListMenu.negativeIds, s.items);
        press(6);
        GameState.current.items[14] = 1;
        int loose = (Integer) get("moveCount");
        choose(45);
        assertEquals(0, GameState.current.items[14]);
        assertEquals(loose - 1, get("moveCount"));
        menu(45);
        assertEquals(0, s.pendingAction);
        press(6);
        assertEquals(-1, s.pendingAction);
        assertEquals(0, GameState.current.items[14]);
        GameState.current.credits = 1;
        menu(128);
        assertEquals(0, GameState.current.credits);
        assertTrue((Boolean) get("solved"));
    }

    @Test
    void quitGoesBackToTheMap() throws Exception {
        start(8, 2);
        menu(117);
        press(7);
        assertTrue(screen() instanceof WorldMapScreen);
    }
}

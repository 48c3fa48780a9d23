/*
 * Checks that the best score, the fewest moves of a won game, is kept in SaveStore's record 1,
 * which reads 1000 before any win.
 */
package torletro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveStoreTest {
    /**
     * Sets the move count, puts the player on square 100, and waits for a frame on the won screen.
     */
    private static void win(int moves) throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        Phone.serially(() -> {
            state.playerScore = moves;
            state.playerX = 90;
            state.playerY = 17;
        });
        Phone.await("the won screen", () -> GameState.screen == 9);
        Phone.frame();
    }

    @Test
    public void theFewestMovesOfAWonGameAreKeptInTheRecordStoreAndShownByContinue() throws Exception {
        Phone.start();
        SaveStore store = new SaveStore();
        Phone.touch(440, 200);
        assertEquals(10, GameState.screen);
        assertEquals(1000, Phone.state.bestScore);
        assertEquals(1000, store.readValue(1));

        win(7);
        assertEquals(7, store.readValue(1));
        // A worse game of 9 keeps 7, and the store still holds one record, so the value is
        // rewritten in place.
        win(9);
        assertEquals(7, store.readValue(1));
        assertEquals(1, store.size());
        // Opening the best score screen reads 7 back.
        Phone.serially(() -> GameState.screen = 10);
        Phone.frame();
        assertEquals(7, Phone.state.bestScore);
        assertEquals(7, store.readValue(1));
    }
}
